/*
 * Lists notifications in a vertical RecyclerView through AdapterNotifications, after tinting the
 * status bar with the primary color.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miralia.conafut2019.Adapters.AdapterNotifications;
import com.miralia.conafut2019.Models.ModelNotification;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.Utils;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity {

    Activity activity = this;

    RecyclerView notificationList;

    AdapterNotifications adapterNotifications;

    ArrayList<ModelNotification> notificationArrayList = new ArrayList<>();

    /**
     * A single shared instance; the loop in onCreate adds this same object ten times.
     */
    ModelNotification notification = new ModelNotification();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Utils.setColorStatusBarPrimaryColor(this);

        // Fills the list before the adapter is built, giving it ten entries that all refer to one
        // ModelNotification.
        for (int i=0;i<10;i++){
            notificationArrayList.add(notification);
        }

        notificationList = (RecyclerView) findViewById(R.id.notificationsList);
        // The adapter receives the list object built above.
        adapterNotifications = new AdapterNotifications(activity,notificationArrayList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        notificationList.setLayoutManager(linearLayoutManager);
        notificationList.setAdapter(adapterNotifications);
    }

    /**
     * onResume and onStop only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
