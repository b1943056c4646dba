/*
 * Lists the activities stored under the "activities" node in order of start date and time, with
 * the ones that have already ended moved to the end. FilterFirebaseQuery runs the sorting filter
 * on each data update and then calls onRefresh. onRefresh tells the adapter to rebind, and the
 * adapter reads the current filtered list through a getter rather than holding a copy.
 * activityClass, QuestionsListActivity unless changed through setActivityClass, is handed to the
 * adapter when onCreate builds it. Theme colours are applied at creation and reapplied on a
 * colour-change broadcast received while the screen is resumed.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Questions;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.Adapters.AdapterSimpleActivity;
import com.miralia.conafut2019.FirebaseUtils.FilterFirebaseQuery;
import com.miralia.conafut2019.Managers.ActivityManager;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DateISO;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ActivitiesQuestionsList extends BaseActivity {

    private FilterFirebaseQuery filterFirebaseQuery;
    private RecyclerView activityRecycleView;
    private AdapterSimpleActivity adapterActivity;
    private ActivityManager activityManager;
    /**
     * Read once, when onCreate builds the adapter.
     */
    private Class activityClass = QuestionsListActivity.class;
    Activity activity = this;
    public TextView toolbarTitle;
    private Toolbar toolbar;
    private TextView description;
    private LinearLayout background;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_questions_list);

        getViews();
        setColors();
        setSupportActionBar(toolbar);


        toolbarTitle.setText(getResources().getString(R.string.questions));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this,R.drawable.ic_arrow_back,ColorDataHolder.getInstance(activity).navbarFontColor));



        activityManager = new ActivityManager();



        filterFirebaseQuery = new FilterFirebaseQuery("activities", new FilterFirebaseQuery.ArrayFilter() {
            @Override
            public ArrayList<DataSnapshot> filterFunction(ArrayList<DataSnapshot> dataSnapshots) {


                // Orders by calendar day only. Characters 0-4, 5-7 and 8-10 of startDate are
                // concatenated into an int, so "2019-03-14T09:30:00" becomes 20190314. If either
                // side lacks a startDate, the comparison returns 1.
                Collections.sort(dataSnapshots, new Comparator<DataSnapshot>() {
                    @Override
                    public int compare(DataSnapshot o1, DataSnapshot o2) {
                        int returnValue = 1;

                        if(o1.child("startDate").getValue()==null || o2.child("startDate").getValue()== null){
                            return returnValue;
                        }

                        String o1StartDate = o1.child("startDate").getValue().toString();
                        String o2StartDate = o2.child("startDate").getValue().toString();

                        int dateO1 = Integer.valueOf(o1StartDate.substring(0,4)+o1StartDate.substring(5,7)+o1StartDate.substring(8,10));
                        int dateO2 = Integer.valueOf(o2StartDate.substring(0,4)+o2StartDate.substring(5,7)+o2StartDate.substring(8,10));




                        if (dateO1<dateO2){
                            returnValue =-1;
                        }else if (dateO1==dateO2){
                            returnValue = 0;
                        }

                        return returnValue;

                    }
                });
                // Compares the day first and, on the same day, the time as HHmmss taken from
                // characters 11-13, 14-16 and 17-19. For example, "09:30:00" becomes 93000 and
                // "14:05:00" becomes 140500, so the morning entry sorts first. This sort sets the
                // final order.
                Collections.sort(dataSnapshots, new Comparator<DataSnapshot>() {
                    @Override
                    public int compare(DataSnapshot o1, DataSnapshot o2) {
                        int returnValue = 1;


                        if(o1.child("startDate").getValue()==null || o2.child("startDate").getValue()== null){
                            return returnValue;
                        }

                        String o1StartDate = o1.child("startDate").getValue().toString();
                        String o2StartDate = o2.child("startDate").getValue().toString();
                        int dateO1 = Integer.valueOf(o1StartDate.substring(0,4)+o1StartDate.substring(5,7)+o1StartDate.substring(8,10));
                        int dateO2 = Integer.valueOf(o2StartDate.substring(0,4)+o2StartDate.substring(5,7)+o2StartDate.substring(8,10));



                        if (dateO1==dateO2){

                            int timeO1 = Integer.valueOf(o1StartDate.substring(11,13) + o1StartDate.substring(14,16)+o1StartDate.substring(17,19));
                            int timeO2 = Integer.valueOf(o2StartDate.substring(11,13) + o2StartDate.substring(14,16)+o2StartDate.substring(17,19));

                            if (timeO1<timeO2){
                                returnValue =-1;
                            }else if (timeO1==timeO2){
                                returnValue = 0;
                            }
                        }else{
                            returnValue = dateO1<dateO2 ? -1 : 1;
                        }

                        return returnValue;

                    }
                });


                // out starts as the full sorted list, and old collects the ended activities in the
                // same sorted order.
                ArrayList<DataSnapshot> out = new ArrayList<>();
                ArrayList<DataSnapshot> old = new ArrayList<>();

                out.addAll(dataSnapshots);

                // Activities that have already ended are moved to the end of the list
                for (int i=0 ; i<dataSnapshots.size();i++){
                    String startDate = dataSnapshots.get(i).child("startDate").getValue().toString();



                    String endDate = dataSnapshots.get(i).child("endDate").getValue().toString();


                    Calendar today = Calendar.getInstance();
                    try {
                         Calendar startCalendar = DateISO.toCalendar(startDate);
                        Calendar endCalendar = DateISO.toCalendar(endDate);
                        // An activity counts as ended only when the current time is after both its
                        // start and its end.
                        if(today.compareTo(startCalendar)>0 && today.compareTo(endCalendar)>0 ){
                            old.add(dataSnapshots.get(i));
                            // The match is by reference, not by equals. The break straight after
                            // remove is required, because advancing this for-each iterator after a
                            // removal would throw ConcurrentModificationException.
                            for (DataSnapshot dataSnapshot:out){
                                if (dataSnapshot == dataSnapshots.get(i)){
                                    out.remove(dataSnapshot);
                                    break;
                                }
                            }
                        }
                    }catch (Exception ex){

                    }
                }


                // Ended activities go after all the current ones, still ordered by start date and
                // time.
                out.addAll(old);


                return out;
            }
        }, new FilterFirebaseQuery.DataListener() {
            @Override
            public void onRefresh(ArrayList<DataSnapshot> filterArray) {
                adapterActivity.notifyDataSetChanged();
            }
        });

        // The getter is called by the adapter rather than passing a list, so every refresh is seen
        // without building a new adapter.
        adapterActivity = new AdapterSimpleActivity(activity, new AdapterSimpleActivity.ArrayGetter() {
            @Override
            public ArrayList<DataSnapshot> getArray() {
                return filterFirebaseQuery.getOutArray();
            }
        },activityClass);



        activityRecycleView.setLayoutManager(new LinearLayoutManager(this));
        activityRecycleView.setAdapter(adapterActivity);



    }

    /**
     * The adapter receives the class value during onCreate, so a change only affects the list if
     * it is made before onCreate builds the adapter.
     */
    protected void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Paired with the unregister call in onPause; an unbalanced unregister throws
        // IllegalArgumentException.
        activity.registerReceiver(colorChange,new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }

    @Override
    public void onPause() {
        activity.unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases FilterFirebaseQuery's resources when the screen is destroyed.
        filterFirebaseQuery.cleanup();
        super.onDestroy();
    }

    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinds the visible rows as well as recolouring this screen's own views.
            adapterActivity.notifyDataSetChanged();
            setColors();

        }
    };


    private void getViews() {
        description = findViewById(R.id.activities_questions_list_description);
        background = findViewById(R.id.activity_activities_questions_list);
        activityRecycleView = findViewById(R.id.activityQuestionRecyclerView);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
    }

    private void setColors(){
        background.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        description.setTextColor(ColorDataHolder.getInstance(activity).fontColor);


        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this,R.drawable.ic_arrow_back,ColorDataHolder.getInstance(activity).navbarFontColor));
        Utils.setColorStatusBarPrimaryColor(activity);
    }

}
