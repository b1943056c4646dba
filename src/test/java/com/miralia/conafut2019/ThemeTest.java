/*
 * Checks that colours from config/colors are applied to the tab screen and repainted when that
 * record changes, and covers two other views. background reads a view's solid colour, and
 * spinnerShown tells whether the latest dialog is up; TabsTest uses spinnerShown too.
 */
package com.miralia.conafut2019;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miralia.conafut2019.ViewControllers.Activities.NotificationsActivity;
import com.miralia.conafut2019.ViewControllers.Views.CustomImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.miralia.conafut2019.TabsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class ThemeTest extends AppTestCase {

    /**
     * Expects a plain colour background; any other drawable makes the cast throw.
     */
    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void configColorsApplyOnStartAndRepaintOpenTabs() {
        signIn("Ana");
        db("config/colors").setValue(map("primaryColor", "#112233", "navbarFontColor", "#FFEE00"));
        TabsMainActivity tabs = tabs();
        View toolbar = tabs.findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#112233"), background(toolbar));
        // The first record has no backgroundColor, so the content keeps the resource colour.
        assertEquals(ContextCompat.getColor(tabs, R.color.backgroundColor),
                background(tabs.findViewById(R.id.tabsMainContent)));
        // This write replaces the whole record, so primary and background change, and
        // navbarFontColor, now absent, must fall back to the resource colour instead of keeping
        // #FFEE00.
        db("config/colors").setValue(map("primaryColor", "#445566", "backgroundColor", "#010203"));
        idle();
        assertEquals(Color.parseColor("#445566"), background(toolbar));
        assertEquals(Color.parseColor("#010203"), background(tabs.findViewById(R.id.tabsMainContent)));
        assertEquals(ContextCompat.getColor(tabs, R.color.navbarFontColor),
                ((TextView) tabs.findViewById(R.id.toolbar_title)).getCurrentTextColor());
    }

    static boolean spinnerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the most recent dialog; an older dialog that is still showing goes unseen.
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void scheduleRepaintsWithoutLeavingItsSpinnerUp() {
        signIn("Ana");
        db("activities/a").setValue(TabsTest.activity("2099-05-14T08:00:00", "2099-05-14T09:00:00", "Keynote", "Rui"));
        TabsMainActivity tabs = tabs();
        click(tabs.findViewById(R.id.tabsMainSchedule));
        assertFalse(spinnerShown());
        // A colour change must repaint the schedule rows, whose titles take the primary colour,
        // without bringing its spinner back up.
        db("config/colors").setValue(map("primaryColor", "#445566"));
        idle();
        assertFalse(spinnerShown());
        View row = rows((RecyclerView) tabs.findViewById(R.id.scheduleRecyclerView)).get(0);
        assertEquals(Color.parseColor("#445566"),
                ((TextView) row.findViewById(R.id.item_activity_title)).getCurrentTextColor());
    }

    @Test
    public void customImageViewDeclaredWithoutAnImageInflates() {
        NotificationsActivity host = open(NotificationsActivity.class);
        // An empty attribute set stands for the view declared with no image; it must build and
        // still accept an image afterwards.
        CustomImageView view = new CustomImageView(host, Robolectric.buildAttributeSet().build());
        view.setImageResource(R.drawable.avatar);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void notificationsScreenShowsTenRows() {
        NotificationsActivity screen = open(NotificationsActivity.class);
        // Nothing is written to the database first, so the ten rows do not come from seeded data.
        assertEquals(10, rows((RecyclerView) screen.findViewById(R.id.notificationsList)).size());
    }
}
