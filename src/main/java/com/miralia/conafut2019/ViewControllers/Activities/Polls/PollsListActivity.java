/*
 * Shows the polls that belong to one event item passed in the launching intent. A
 * FilterFirebaseQuery watches "polls/" plus that item's referenceKey. Its filter returns every
 * snapshot unchanged, and each refresh notifies the adapter and re-runs the empty-list check. The
 * adapter pulls rows from the query's output array through an ArrayGetter. A progress HUD is shown
 * from creation until the adapter reports a change or the list is found empty. While resumed, a
 * local "INTENT_COLOR_CHANGE" broadcast re-binds the rows and re-applies theme colors.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Polls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.Adapters.AdapterPolls;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;

import java.util.ArrayList;

public class PollsListActivity extends BaseActivity
{
    /**
     * Key of the parcelable ModelActivity read in onCreate; the launching intent must carry it,
     * because onCreate dereferences it without a null check.
     */
    public static final String INTENT_ARG_ACTIVITY = "activity";
    public static final String INTENT_ARG_POLL = "poll";

    /**
     * Its referenceKey picks the Firebase path, and its name and startDate fill the description
     * line; other classes can read it through getCurrentActivity.
     */
    private ModelActivity currentActivity;

    private Activity activity = this;

    private FilterFirebaseQuery filterFirebaseQuery;
    private AdapterPolls adapterPolls;

    private TextView description;

    private LinearLayout background;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView pollsRecyclerView;

    private KProgressHUD loading;

    /**
     * Fires whenever the adapter is notified, both from query refreshes and from the color
     * broadcast, so it is the usual place the HUD gets dismissed.
     */
    private RecyclerView.AdapterDataObserver pollsRecyclerObserver = new RecyclerView.AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            // The isShowing guard makes repeated change notifications harmless.
            if (loading.isShowing())
            {
                loading.dismiss();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            // Inserted rows can make a previously empty list non-empty, so the empty view is
            // re-evaluated.
            noPollCheck();
        }
    };

    /**
     * Shows the HUD before notifyDataSetChanged so that rows re-bind with the new colors; the
     * observer's onChanged then dismisses the HUD.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            loading.show();

            adapterPolls.notifyDataSetChanged();

            setColors();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls_list);

        currentActivity = getIntent().getParcelableExtra(INTENT_ARG_ACTIVITY);

        getViews();
        setColors();

        setSupportActionBar(toolbar);

        toolbarTitle.setText(getResources().getString(R.string.polls));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(PollsListActivity.this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        // Must be built before noPollCheck or the observer run, since both call loading.dismiss().
        loading = KProgressHUD.create(activity)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        loading.show();

        // startDate must hold at least 10 characters; for example "2019-05-14T09:00" becomes
        // "2019-05-14" and then "2019/05/14".
        description.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.NAME, activity) + " - " + currentActivity.startDate.substring(0, 10).replace("-", "/"));

        filterFirebaseQuery = new FilterFirebaseQuery("polls/" + currentActivity.referenceKey, new FilterFirebaseQuery.ArrayFilter()
        {
            // An identity filter, so every child under the polls path reaches the adapter.
            @Override
            public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> inArray)
            {
                return inArray;
            }
        }, new FilterFirebaseQuery.DataListener()
        {
            @Override
            public void onRefresh(ArrayList<DataSnapshot> outArray)
            {
                adapterPolls.notifyDataSetChanged();

                noPollCheck();
            }
        });

        // The getter is read at bind time, so the adapter always sees the query's current output
        // array rather than a copy taken here.
        adapterPolls = new AdapterPolls(activity, new AdapterPolls.ArrayGetter()
        {
            @Override
            public ArrayList<DataSnapshot> getArray()
            {
                return filterFirebaseQuery.getOutArray();
            }
        });

        // Registered before setAdapter, so the first change notification already reaches the
        // HUD-dismiss logic.
        adapterPolls.registerAdapterDataObserver(pollsRecyclerObserver);

        pollsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        pollsRecyclerView.setAdapter(adapterPolls);

        // If the adapter reports zero items at this point, the empty message shows and the HUD is
        // dismissed at once; a later refresh hides the message again.
        noPollCheck();
    }

    private void noPollCheck()
    {
        // The empty-state view is looked up on every call and not cached in getViews.
        View emptyLL = findViewById(R.id.activity_polls_list_empty);
        TextView noPostMessage = emptyLL.findViewById(R.id.itemNoPostMessage);

        if (adapterPolls.getItemCount() == 0)
        {
            noPostMessage.setText(R.string.no_poll_message);

            emptyLL.setVisibility(View.VISIBLE);

            // An empty list may never trigger onChanged, so the HUD is dismissed here as well.
            loading.dismiss();
        }
        else
        {
            emptyLL.setVisibility(View.GONE);
        }
    }

    private void getViews()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        background = findViewById(R.id.activity_polls_list);
        description = findViewById(R.id.activity_polls_list_desc);
        pollsRecyclerView = findViewById(R.id.activity_polls_list_recycler_view);
    }

    /**
     * Reads the ColorDataHolder singleton on every call, so running it again after a color
     * broadcast picks up the new values.
     */
    private void setColors()
    {
        background.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        description.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);

        toolbar.setNavigationIcon(Utils.changeDrawableColor(PollsListActivity.this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        Utils.setColorStatusBarPrimaryColor(activity);
    }

    @Override
    public void onResume()
    {
        // Paired with the unregister in onPause, so color broadcasts are handled only while this
        // screen is in front.
        activity.registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));

        super.onResume();
    }

    @Override
    public void onPause()
    {
        activity.unregisterReceiver(colorChange);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the Firebase query so that it stops delivering refreshes to this destroyed
        // screen.
        filterFirebaseQuery.cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public ModelActivity getCurrentActivity()
    {
        return currentActivity;
    }
}
