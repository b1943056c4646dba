/*
 * Switches the main screen between five tab fragments kept in one static array and updates the tab
 * bar to match. instantiateFragmentsArray must run before open, which indexes that array. open
 * puts the chosen fragment into the tabsMainContent container, colors the chosen tab icon with the
 * theme's primary color and the other four with #CCCCCC, and sets the toolbar title. The index
 * passed to open has to follow the array order: 0 feed, 1 schedule, 2 users, 3 profile, 4 menu.
 */
package com.miralia.conafut2019.ViewControllers.Views;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Fragments.FeedFragment;
import com.miralia.conafut2019.ViewControllers.Fragments.MenuFragment;
import com.miralia.conafut2019.ViewControllers.Fragments.MyProfileFragment;
import com.miralia.conafut2019.ViewControllers.Fragments.ScheduleFragment;
import com.miralia.conafut2019.ViewControllers.Fragments.UsersFragment;

public class SelectFragment {

    /**
     * Static, so the same fragment instances are reused on every tab switch and keep their field
     * values until instantiateFragmentsArray builds new ones.
     */
    protected static Fragment[] fragments;

    /**
     * Calling this again replaces all five instances in the array; it makes no fragment
     * transaction itself.
     */
    public static void instantiateFragmentsArray(){
        fragments = new Fragment[5];
        fragments[0] = new FeedFragment();
        fragments[1] = new ScheduleFragment();
        fragments[2] = new UsersFragment();
        fragments[3] = new MyProfileFragment();
        fragments[4] = new MenuFragment();
    }

    /**
     * fragmentNumber must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException at the
     * tag lookup, before any tab or title changes.
     */
    public static void open(int fragmentNumber, Activity activity, FragmentManager fragmentManager, boolean animate){

        // The tag is the fragment's simple class name, for example "UsersFragment" for index 2, so
        // the fragment manager can find the fragment by that name.
        String tag = fragments[fragmentNumber].getClass().getSimpleName();
        // A fragment that is already resumed is not replaced again, so reselecting the current tab
        // keeps its state. With animate false, no transaction is made at all and only the icons
        // and title change.
        if (!fragments[fragmentNumber].isResumed()) {
            if(animate)
                fragmentManager.beginTransaction().replace(R.id.tabsMainContent, fragments[fragmentNumber], tag).commit();
        }



        // The activity must have all five tab views and the toolbar title in its layout.
        final CustomImageView tabsFeed = activity.findViewById(R.id.tabsMainFeed);
        final CustomImageView tabsActivities = activity.findViewById(R.id.tabsMainSchedule);
        final CustomImageView tabsContacts = activity.findViewById(R.id.tabsMainUsers);
        final CustomImageView tabsProfile = activity.findViewById(R.id.tabsMainMyProfile);
        final CustomImageView tabsMenu = activity.findViewById(R.id.tabsMainMenu);
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);

        // Each case repeats the same five calls and differs only in which tab gets primaryColor,
        // so adding or moving a tab means editing every case as well as the array.
        switch (fragmentNumber) {
            case 0:
                Utils.changeIconsColor(activity, R.drawable.tab_feed, tabsFeed, ColorDataHolder.getInstance(activity).primaryColor);
                Utils.changeIconsColor(activity, R.drawable.tab_activities, tabsActivities, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_contacts, tabsContacts, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_profile, tabsProfile, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_menu,tabsMenu, Color.parseColor("#CCCCCC"));
                // Titles come from string resources, so they follow the device language.
                toolbarTitle.setText(activity.getResources().getString(R.string.feed));
                break;
            case 1:
                Utils.changeIconsColor(activity, R.drawable.tab_feed, tabsFeed, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_activities, tabsActivities, ColorDataHolder.getInstance(activity).primaryColor);
                Utils.changeIconsColor(activity, R.drawable.tab_contacts, tabsContacts, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_profile, tabsProfile, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_menu,tabsMenu, Color.parseColor("#CCCCCC"));
                toolbarTitle.setText(activity.getResources().getString(R.string.activities));
                break;
            case 2:
                Utils.changeIconsColor(activity, R.drawable.tab_feed, tabsFeed, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_activities, tabsActivities, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_contacts, tabsContacts, ColorDataHolder.getInstance(activity).primaryColor);
                Utils.changeIconsColor(activity, R.drawable.tab_profile, tabsProfile, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_menu,tabsMenu, Color.parseColor("#CCCCCC"));
                toolbarTitle.setText(activity.getResources().getString(R.string.users));
                break;
            case 3:
                Utils.changeIconsColor(activity, R.drawable.tab_feed, tabsFeed, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_activities, tabsActivities, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_contacts, tabsContacts, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_profile, tabsProfile, ColorDataHolder.getInstance(activity).primaryColor);
                Utils.changeIconsColor(activity, R.drawable.tab_menu,tabsMenu, Color.parseColor("#CCCCCC"));
                toolbarTitle.setText(activity.getResources().getString(R.string.profile));
                break;
            case 4:
                Utils.changeIconsColor(activity, R.drawable.tab_feed, tabsFeed, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_activities, tabsActivities, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_contacts, tabsContacts, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_profile, tabsProfile, Color.parseColor("#CCCCCC"));
                Utils.changeIconsColor(activity, R.drawable.tab_menu,tabsMenu, ColorDataHolder.getInstance(activity).primaryColor);
                toolbarTitle.setText(activity.getResources().getString(R.string.menu));
                break;
        }
    }

}
