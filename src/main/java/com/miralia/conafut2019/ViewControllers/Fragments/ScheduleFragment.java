/*
 * Lists conference activities from the "activities" database node in a RecyclerView, ordered by
 * start date and time, with finished activities moved to the end. FilterFirebaseQuery holds the
 * data and runs the filter function to build its output array. Its DataListener notifies
 * AdapterActivityFilter, which reads that same array through its ArrayGetter. An
 * AdapterDataObserver on the adapter closes the loading HUD and toggles the empty-state message
 * whenever the adapter reports changes. A colour-change broadcast received while the fragment is
 * resumed shows the HUD and forces a refresh, which the observer then dismisses.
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
import com.miralia.conafut2019.Adapters.Filter.AdapterActivityFilter;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.Managers.ActivityManager;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DateISO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ScheduleFragment extends Fragment {

    Activity activity;

    private ActivityManager activityManager;

    private RecyclerView activityRecycleView;
    private RecyclerView daysRecycleView;
    View rootView;
    private KProgressHUD loading;

    LinearLayout scheduleContainer;

    /**
     * filterFirebaseQuery and adapterActivityFilter point at each other. The query's listener
     * notifies the adapter, and the adapter's getter reads the query's output array, so both must
     * exist before any data is shown.
     */
    private FilterFirebaseQuery filterFirebaseQuery;
    private AdapterActivityFilter adapterActivityFilter;

    private static final String TAG = ScheduleFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        activity = getActivity();

        loading = KProgressHUD.create(getContext())
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        activityManager = new ActivityManager();

         // The filter receives every snapshot of the node and returns the list the adapter will
         // show. It sorts inArray in place before copying it.
         filterFirebaseQuery = new FilterFirebaseQuery("activities",
                new FilterFirebaseQuery.ArrayFilter() {
                    @Override
                    public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> inArray) {
                         Collections.sort(inArray, new Comparator<DataSnapshot>() {
                            //Ordenando pela data
                            @Override
                            public int compare(DataSnapshot t0, DataSnapshot t1) {

                                // Compares only the date part of startDate, read as yyyyMMdd from
                                // fixed positions; for example, "2019-05-23T14:30:00" becomes
                                // 20190523. If either side lacks startDate, the comparator answers
                                // 1.
                                if (t0.child("startDate").getValue() != null
                                        && t1.child("startDate").getValue() != null){
                                    String date0 = t0.child("startDate").getValue().toString();
                                    String date1 = t1.child("startDate").getValue().toString();

                                    int d0 = Integer.valueOf(date0.substring(0,4)+
                                            date0.substring(5,7)+
                                            date0.substring(8,10));
                                    int d1 = Integer.valueOf(date1.substring(0,4)+
                                            date1.substring(5,7)+
                                            date1.substring(8,10));

                                    if (d0 < d1)
                                        return -1;
                                    else if (d0 == d1)
                                        return 0;
                                    else
                                        return 1;
                                } else {
                                    return 1;
                                }

                            }
                        });

                        // Ordenando pela hora
                        Collections.sort(inArray, new Comparator<DataSnapshot>() {

                            @Override
                            public int compare(DataSnapshot t0, DataSnapshot t1) {
                                // Orders by date and, within the same date, by time read as HHmmss
                                // from positions 11 to 19. For example, "2019-05-23T09:05:00"
                                // gives 90500, which sorts before 143000 for 14:30:00.
                                if (t0.child("startDate").getValue() != null
                                        && t1.child("startDate").getValue() != null){

                                    String date0 = t0.child("startDate").getValue().toString();
                                    String date1 = t1.child("startDate").getValue().toString();

                                    int d0 = Integer.valueOf(date0.substring(0,4)+
                                            date0.substring(5,7)+
                                            date0.substring(8,10));
                                    int d1 = Integer.valueOf(date1.substring(0,4)+
                                            date1.substring(5,7)+
                                            date1.substring(8,10));

                                    if(d0 == d1){

                                        int h0 = Integer.valueOf(date0.substring(11,13)+
                                                date0.substring(14,16) +
                                                date0.substring(17,19));

                                        int h1 = Integer.valueOf(date1.substring(11,13)+
                                                date1.substring(14,16) +
                                                date1.substring(17,19));

                                        if (h0 < h1)
                                            return -1;
                                        else if (h0 == h1)
                                            return 0;
                                        else
                                            return 1;
                                    }else{
                                        // The dates differ here, so only -1 or 1 is possible.
                                        return d0 < d1 ? -1 : 1;
                                    }
                                } else {
                                    return 1;
                                }

                            }
                        });

                        // tmp starts as the sorted list and keeps upcoming and running activities.
                        // inTmp collects, in sorted order, the activities whose start and end are
                        // both before now, and it is appended at the end.
                        ArrayList<DataSnapshot> tmp = new ArrayList<DataSnapshot>();
                        ArrayList<DataSnapshot> inTmp = new ArrayList<>();
                        tmp.addAll(inArray);

                        for (int i = 0; i < inArray.size(); i++) {
                            // A missing startDate or endDate reads as null, which DateISO rejects
                            // inside the try.
                            String startDate = inArray.get(i).child("startDate").getValue(String.class);
                            String endDate = inArray.get(i).child("endDate").getValue(String.class);

                            // The current time is read afresh for each activity and compared with
                            // its parsed start and end.
                            Calendar time = Calendar.getInstance();

                            // Any parse failure leaves the activity in place among the upcoming
                            // ones.
                            try {
                                Calendar tempStartDate = DateISO.toCalendar(startDate);
                                Calendar tempEndDate = DateISO.toCalendar(endDate);

                                // An activity counts as finished only when now is after both its
                                // start and its end. For example, one running from 10:00 to 11:00
                                // is moved when checked at 12:00 but stays when checked at 10:30.
                                if (time.compareTo(tempStartDate) > 0 && time.compareTo(tempEndDate) > 0) {
                                    inTmp.add(inArray.get(i));
                                    // Removal matches by reference, not by equals, and stops at
                                    // the first match. The break ends the for-each right after the
                                    // removal, so the list is never iterated after being changed,
                                    // which would throw ConcurrentModificationException.
                                    for (DataSnapshot item : tmp) {
                                        if (item == inArray.get(i)) {
                                            tmp.remove(item);
                                            break;
                                        }

                                    }
                                }
                            } catch (Exception e) { }
                        }
                        // Finished activities go last and keep their sorted order; for example,
                        // [past A, future B, past C] becomes [B, A, C].
                        tmp.addAll(inTmp);

                        return tmp;
                    }
                },

                new FilterFirebaseQuery.DataListener() {
                    @Override
                    public void onRefresh(ArrayList<DataSnapshot> array) {
                        // Runs when the query refreshes its output. The adapter re-reads that
                        // output through getOutArray, and the resulting onChanged reaches
                        // activitiesRecyclerObserver.
                        adapterActivityFilter.notifyDataSetChanged();
                    }
                });

        adapterActivityFilter = new AdapterActivityFilter(activity,
                new AdapterActivityFilter.ArrayGetter() {
                    @Override
                    public ArrayList<DataSnapshot> getArray() {
                        return filterFirebaseQuery.getOutArray();
                    }
                });

        //Recycle View
        activityRecycleView = rootView.findViewById(R.id.scheduleRecyclerView);
        daysRecycleView = rootView.findViewById(R.id.scheduleDaysRecycleView);
        // The day strip is hidden, so only the activity list is used.
        daysRecycleView.setVisibility(View.GONE);
        scheduleContainer = rootView.findViewById(R.id.scheduleContainer);
        scheduleContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        // The observer is registered before the adapter is attached. noPostCheck then sets the
        // initial empty state from the adapter's current count.
        adapterActivityFilter.registerAdapterDataObserver(activitiesRecyclerObserver);
        activityRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        activityRecycleView.setAdapter(adapterActivityFilter);
        noPostCheck();


        return rootView;
    }

    /**
     * notifyDataSetChanged arrives here as onChanged, which also closes the HUD shown by the
     * colour receiver. Inserts only re-check the empty state.
     */
    private RecyclerView.AdapterDataObserver activitiesRecyclerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            Log.i(TAG, "Chamando adapter");
            if (loading.isShowing()) {
                loading.dismiss();
            }
            noPostCheck();
        }
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
           noPostCheck();
        }
    };

    /**
     * Shows the no-activity message when the adapter is missing or has zero items, and hides it
     * otherwise. It looks the views up again on each call, so it needs rootView from onCreateView.
     */
    private void noPostCheck() {
        View noPost = rootView.findViewById(R.id.fragment_schedule_no_post);
        TextView noPostMessage = noPost.findViewById(R.id.itemNoPostMessage);
        if (adapterActivityFilter != null
                && adapterActivityFilter.getItemCount() != 0 ) {
            noPost.setVisibility(View.GONE);
        } else {
            noPostMessage.setText(R.string.no_activity_message);
            noPost.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Balanced by the unregister in onPause, so the receiver is live only while the fragment
        // is resumed.
        getActivity().registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        FBAnalytics.sendScreenEvent(getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", getClass().getSimpleName());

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



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the action bar title. The cast requires an AppCompatActivity host with a support
        // action bar.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Shows the HUD and forces a full rebind so items redraw with the current colours.
     * activitiesRecyclerObserver.onChanged then dismisses the HUD.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loading.show();
            adapterActivityFilter.notifyDataSetChanged();
        }
    };

}
