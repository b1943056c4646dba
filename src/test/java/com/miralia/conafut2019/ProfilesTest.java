/*
 * Robolectric tests for the profile screens: a user or speaker record is seeded, the screen is
 * opened with its id as an extra, and its fields, contact icons, dialogs and started intents are
 * checked. They also cover a live update of an open profile, the refusal of a record that lacks
 * company and role, and that closing a screen leaves no listeners on its record, counted through
 * TestDatabase.
 */
package com.miralia.conafut2019;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.database.TestDatabase;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.FriendProfileActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilesTest extends AppTestCase {

    @Test
    public void friendProfileShowsTheUserAndItsContacts() {
        signIn("Ana");
        // A full record with linkedin, email and phone yields three contact icons, clicked below
        // in the order linkedin, email, phone.
        db("users/u1").setValue(map("name", "Bruno", "company", "ACME", "role", "Dev", "email", "bruno@acme.com",
                "site", "acme.com", "bio", "Oi", "linkedin", "linkedin.com/in/bruno", "phone", "5511999"));
        FriendProfileActivity screen = open(FriendProfileActivity.class, new Intent().putExtra("uid", "u1"));
        View page = screen.getWindow().getDecorView();
        assertEquals("Bruno", text(page, R.id.user_profile_name));
        assertEquals("ACME", text(page, R.id.user_profile_company));
        assertEquals("Dev", text(page, R.id.user_profile_role));
        assertEquals("bruno@acme.com", text(page, R.id.user_profile_email));
        assertEquals("acme.com", text(page, R.id.user_profile_site));
        assertEquals("Oi", text(page, R.id.user_profile_description));

        LinearLayout icons = screen.findViewById(R.id.friendProfileMidias);
        assertEquals(3, icons.getChildCount());
        click(icons.getChildAt(0));
        assertEquals("http://linkedin.com/in/bruno", started(screen).getDataString());
        click(icons.getChildAt(1));
        // E-mail goes through a chooser that wraps a mailto intent, so the address is read from
        // the wrapped EXTRA_INTENT.
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:bruno@acme.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // With CALL_PHONE granted, the phone icon opens a confirm dialog whose positive button
        // places an ACTION_CALL with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        click(icons.getChildAt(2));
        android.support.v7.app.AlertDialog call = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(call.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dial = started(screen);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5511999", dial.getDataString());

        // Changing only bio on an open screen must refresh the text through the live listener
        // without adding the three contact icons a second time.
        db("users/u1/bio").setValue("Olá");
        idle();
        assertEquals("Olá", text(page, R.id.user_profile_description));
        assertEquals(3, icons.getChildCount());
    }

    @Test
    public void incompleteProfileIsRefusedAndCloses() {
        signIn("Ana");
        // Only the name is set, so the screen shows the unavailable-profile message and OK closes
        // it.
        db("users/u2").setValue(map("name", "Carla"));
        FriendProfileActivity screen = open(FriendProfileActivity.class, new Intent().putExtra("uid", "u2"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.unavailable_profile), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void profilesLetGoOfTheirRecordWhenClosed() {
        db("users/u1").setValue(map("name", "Bruno", "company", "ACME", "role", "Dev"));
        db("speakers/s1").setValue(map("name", "João"));
        // Each screen is run through its whole lifecycle to destroy, and idle flushes pending work
        // so the listener counts show the removals.
        Robolectric.buildActivity(FriendProfileActivity.class, new Intent().putExtra("uid", "u1"))
                .setup().pause().stop().destroy();
        Robolectric.buildActivity(SpeakerProfileActivity.class, new Intent().putExtra(SpeakerProfileActivity.INTENT_ARG_PROFILE_ID, "s1"))
                .setup().pause().stop().destroy();
        idle();
        assertEquals(0, TestDatabase.listeners("users/u1"));
        assertEquals(0, TestDatabase.listeners("speakers/s1"));
    }
}
