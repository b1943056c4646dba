/*
 * Shows the entries of the "feeds" Firebase list in a RecyclerView, in the reverse of the query's
 * order. It also shows a progress overlay while loading and a no-post message when the list is
 * empty, and it recolors itself when a broadcast arrives. onCreateView builds a
 * FilterFirebaseQuery on "feeds" whose listener notifies the adapter on each refresh. The adapter
 * reads the query's output through an ArrayGetter that copies and reverses it on every call. An
 * adapter observer hides the overlay when the data changes and rechecks the empty state on
 * inserts. The color receiver is registered in onResume and unregistered in onPause, and
 * onDestroyView cleans up the query.
 */
package com.miralia.conafut2019.ViewControllers.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.Adapters.AdapterFeed;
import com.miralia.conafut2019.Adapters.Filter.AdapterUsersFilter;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 */
public class FeedFragment extends Fragment {

    private static final String TAG = FeedFragment.class.getSimpleName();
    private View rootView;
    /**
     * Cached in onCreateView and used by the color receiver to read ColorDataHolder.
     */
    private Activity activity;
    private RecyclerView feedList;
    private AdapterFeed adapterFeed;
    private FilterFirebaseQuery filterFirebaseQuery;

    private LinearLayout screenContainer;
    private KProgressHUD loading;
    private TextView noPostText;

    public FeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        activity = getActivity();

        screenContainer = rootView.findViewById(R.id.fragmentFeedContainer);
        screenContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        // The message view sits inside the no-post container, so it is looked up through that
        // container.
        noPostText = rootView.findViewById(R.id.fragment_menu_no_post).findViewById(R.id.itemNoPostMessage);
        feedList = rootView.findViewById(R.id.fragmentFeedList);

        loading = KProgressHUD.create(getContext())
                .setDimAmount(.5F)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // Shown before the query and adapter exist. The noPostCheck call right after sees a null
        // adapter, so it shows the no-post view and dismisses the overlay again.
        loading.show();
        noPostCheck();

        // The filter returns its input unchanged, so every snapshot under "feeds" reaches the
        // adapter.
        filterFirebaseQuery = new FilterFirebaseQuery("feeds", new FilterFirebaseQuery.ArrayFilter() {
            @Override
            public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> inArray) {
                return inArray;
            }
        }, new FilterFirebaseQuery.DataListener() {
            @Override
            public void onRefresh(ArrayList<DataSnapshot> outArray) {
                // Shown again for each refresh. notifyDataSetChanged makes the observer's
                // onChanged dismiss it, and noPostCheck then updates the empty message.
                loading.show();
                adapterFeed.notifyDataSetChanged();
                noPostCheck();
            }
        });
        adapterFeed = new AdapterFeed(activity, new AdapterUsersFilter.ArrayGetter() {
            @Override
            public ArrayList<DataSnapshot> getArray() {
                // Copies before reversing, so the query's own list keeps its order; with snapshots
                // A, B, C the adapter sees C, B, A.
                ArrayList<DataSnapshot> snapshotArrayList = new ArrayList<>(filterFirebaseQuery.getOutArray());
                Collections.reverse(snapshotArrayList);
                return snapshotArrayList;
            }
        });

        // Links adapter changes back to the overlay and the no-post view.
        adapterFeed.registerAdapterDataObserver(feedRecyclerObserver);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        feedList.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        feedList.setLayoutManager(llm);
        feedList.setAdapter(adapterFeed);

        return rootView;
    }

    /**
     * A full data change hides the overlay if it is showing, and inserted items trigger a new
     * empty check.
     */
    private RecyclerView.AdapterDataObserver feedRecyclerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            Log.i(TAG, "Chamando adapter");
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            noPostCheck();
        }
    };

    /**
     * When the adapter is missing or has no items, shows the no-post message and hides the
     * overlay; otherwise it hides the message. Any exception thrown along the way is logged and
     * ignored.
     */
    private void noPostCheck() {
        try {
            View noPost = rootView.findViewById(R.id.fragment_menu_no_post);
            TextView textNoPost = noPost.findViewById(R.id.itemNoPostMessage);
            if (adapterFeed == null || adapterFeed.getItemCount() == 0) {
                textNoPost.setText(R.string.no_post_message);
                noPost.setVisibility(View.VISIBLE);
                loading.dismiss();
            } else {
                noPost.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("ERROR", "NO POST CHECK FEED");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the action bar title once the activity exists; the cast expects an
        // AppCompatActivity host with a support action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Reapplies the current ColorDataHolder font and background colors and redraws the items. The
     * overlay shown here is dismissed by the observer's onChanged, which runs on
     * notifyDataSetChanged.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loading.show();
            noPostText.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
            screenContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            adapterFeed.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        // Registered on each resume and paired with the unregister in onPause, so color broadcasts
        // reach this fragment only while it is resumed.
        getActivity().registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        FBAnalytics.sendScreenEvent(this.getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The query was built with this view; a new view builds its own.
        filterFirebaseQuery.cleanup();
        super.onDestroyView();
    }
}
