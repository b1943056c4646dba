/*
 * Main tabbed screen: five tab views each open fragment index 0–4 through SelectFragment and
 * record that index in selectedTab. onResume and the color-change broadcast reopen the recorded
 * tab with the last argument false. They also recolor the content area, toolbar and status bar
 * from ColorDataHolder. The broadcast receiver is registered in onCreate, after the views it
 * touches are found, and unregistered in onDestroy. The class extends PhoneCallActivity, so it
 * carries that call dialog and permission handling.
 */
package com.miralia.conafut2019;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Views.CustomImageView;
import com.miralia.conafut2019.ViewControllers.Views.SelectFragment;

public class TabsMainActivity extends PhoneCallActivity {
    FragmentManager fragmentManager;
    FrameLayout tabsContent;
    LinearLayout tabsMainTabContainer;
    Toolbar toolbar;
    TextView toolbarTitle;
    CustomImageView feedTab, scheduleTab, usersTab, myPerifilTab, menuTab;
    /**
     * Defaults to 0, matching the feed tab that onCreate opens first.
     */
    int selectedTab;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_main);
        Utils.setColorStatusBarPrimaryColor(activity);

        //Fragments
        fragmentManager = getSupportFragmentManager();
        // The fragment array is built before the first open call.
        SelectFragment.instantiateFragmentsArray();
        SelectFragment.open(0, activity, fragmentManager, true);
        tabsContent = (FrameLayout) findViewById(R.id.tabsMainContent);
        tabsContent.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        //Tabs
        tabsMainTabContainer = (LinearLayout) findViewById(R.id.tabsMainTabContainer);
        tabsMainTabContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        feedTab = (CustomImageView) findViewById(R.id.tabsMainFeed);
        scheduleTab = (CustomImageView) findViewById(R.id.tabsMainSchedule);
        usersTab = (CustomImageView) findViewById(R.id.tabsMainUsers);
        myPerifilTab = (CustomImageView) findViewById(R.id.tabsMainMyProfile);
        menuTab = (CustomImageView) findViewById(R.id.tabsMainMenu);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        feedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFragment.open(0, activity, fragmentManager, true);
                // Storing the index lets onResume and the color receiver reopen this same tab.
                selectedTab = 0;
            }
        });

        scheduleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFragment.open(1, activity, fragmentManager, true);
                selectedTab = 1;
            }
        });

        usersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFragment.open(2, activity, fragmentManager, true);
                selectedTab = 2;
            }
        });

        myPerifilTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFragment.open(3, activity, fragmentManager, true);
                selectedTab = 3;
            }
        });

        menuTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFragment.open(4, activity, fragmentManager, true);
                selectedTab = 4;
            }
        });

        //ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(this).primaryColor);
        // Tapping the toolbar hides the soft keyboard.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(view, activity);
            }
        });

        // Listens for the "INTENT_COLOR_CHANGE" action. Registration here is paired with the
        // unregister call in onDestroy.
        registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        tabsContent.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        // Reopens the recorded tab with false after returning to this screen, instead of always
        // showing the feed.
        SelectFragment.open(selectedTab, activity, fragmentManager, false);
        Utils.setColorStatusBarPrimaryColor(activity);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, balancing the registration in onCreate.
        unregisterReceiver(colorChange);
        super.onDestroy();
    }

    //Eventos
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tabsContent.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
            // Only the color broadcast recolors the toolbar title; onCreate and onResume leave its
            // color alone.
            toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
            SelectFragment.open(selectedTab, activity, fragmentManager, false);
            Utils.setColorStatusBarPrimaryColor(activity);
        }
    };
}
