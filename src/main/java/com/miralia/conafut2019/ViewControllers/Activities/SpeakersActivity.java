/*
 * Shows a searchable list of speakers. A FilterFirebaseQuery built over "speakers" and "name" runs
 * a filter function that keeps the entries whose name matches the text typed in the search box.
 * Each refresh notifies AdapterSpeakerFilter, which reads the query's current output through an
 * ArrayGetter. Typing stores the text in searchKey and asks the query to refresh. Colors come from
 * ColorDataHolder and are reapplied when a color-change broadcast arrives while the screen is
 * resumed, and the query is cleaned up in onDestroy.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.Adapters.Filter.AdapterSpeakerFilter;
import com.miralia.conafut2019.Adapters.Filter.AdapterUsersFilter;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;

import java.util.ArrayList;

public class SpeakersActivity extends BaseActivity {

    Activity activity = this;

    private RecyclerView profilesRecycler;
    private LinearLayout profilesLayout;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    EditText usersSearchEditText;

    FilterFirebaseQuery filterFirebaseQuery;

    AdapterSpeakerFilter adapterSpeakerFilter;

    /**
     * Current search text. The filter function reads it on each refresh, so it must be updated
     * before refresh is called.
     */
    String searchKey = "";

    /**
     * Repaints the list, backgrounds, toolbar and status bar with the current ColorDataHolder
     * colors and rebinds the rows.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapterSpeakerFilter.notifyDataSetChanged();
            profilesRecycler.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            profilesLayout.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

            toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
            toolbar.setNavigationIcon(Utils.changeDrawableColor(activity, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
            toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);

            Utils.setColorStatusBarPrimaryColor(activity);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);

        usersSearchEditText = (EditText) findViewById(R.id.usersSearchEditText);

        usersSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored first because the filter reads searchKey rather than receiving the text
                // as an argument; refresh then reruns the filter.
                searchKey = usersSearchEditText.getText().toString();
                filterFirebaseQuery.refresh();
            }
        });

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.speakers));

        Utils.setColorStatusBarPrimaryColor(activity);

        profilesLayout = (LinearLayout) findViewById(R.id.activity_speakers);
        profilesLayout.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        // The filter builds a new list and leaves its input list unchanged.
        filterFirebaseQuery = new FilterFirebaseQuery("speakers", "name", new FilterFirebaseQuery.ArrayFilter() {
            @Override
            public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> arrayList) {
                ArrayList<DataSnapshot> childrenFilter = new ArrayList<>();

                for(DataSnapshot child : arrayList) {
                    String name = (String) child.child("name").getValue();

                    // Entries with a missing or blank name are always dropped, whatever the search
                    // text.
                    if(name != null && !name.trim().equals("")) {
                        // Both the name and the search text go through Utils.getSearchString, and
                        // the match is a substring test. Typing "an" keeps any name whose
                        // transformed form contains the transformed "an".
                        if(Utils.getSearchString(name).contains(Utils.getSearchString(searchKey))) {
                            childrenFilter.add(child);
                        }
                    }
                }

                return childrenFilter;
            }
        }, new FilterFirebaseQuery.DataListener() {
            @Override
            public void onRefresh(ArrayList<DataSnapshot> array) {
                // The adapter rereads the query's output through the ArrayGetter below, so
                // notifying it is enough to show the new results.
                adapterSpeakerFilter.notifyDataSetChanged();
            }
        });

        // Rows are drawn from filterFirebaseQuery.getOutArray() each time the adapter asks, so the
        // adapter reflects the latest filter output.
        adapterSpeakerFilter = new AdapterSpeakerFilter(activity, new AdapterUsersFilter.ArrayGetter() {
            @Override
            public ArrayList<DataSnapshot> getArray() {
                return filterFirebaseQuery.getOutArray();
            }
        });

        profilesRecycler = (RecyclerView) findViewById(R.id.activity_speakers_list);
        profilesRecycler.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        profilesRecycler.setLayoutManager(new LinearLayoutManager(activity));
        profilesRecycler.setAdapter(adapterSpeakerFilter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        // Registered here and unregistered in onPause, so color updates arrive only while the
        // screen is in the foreground. Colors are not reapplied on resume, so a change made while
        // paused is not shown.
        activity.registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }

    @Override
    public void onPause(){
        activity.unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The query is cleaned up here before super.onDestroy, as the counterpart of its creation
        // in onCreate.
        filterFirebaseQuery.cleanup();
        super.onDestroy();
    }
}
