/*
 * Checks the speakers list and one speaker's profile against records written under speakers/ in
 * the test database. The list test seeds three speakers, reads the RecyclerView rows, filters them
 * with the search box and follows a row to the profile Intent. The profile test opens
 * SpeakerProfileActivity for one key and checks its texts and link Intents. It then edits the
 * record and idles so the live listener can redraw the screen.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;
import com.miralia.conafut2019.ViewControllers.Activities.SpeakersActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class SpeakersTest extends AppTestCase {

    @Test
    public void listSearchesAndOpensTheSpeaker() {
        db("speakers/s1").setValue(map("name", "João Souza", "company", "ACME", "role", "CTO", "linkedin", "in/joao"));
        db("speakers/s2").setValue(map("name", "Ana Lima", "company", "Beta", "role", "CEO"));
        // s3 has only a blank name and must be left out, which is why the list holds two rows.
        db("speakers/s3").setValue(map("name", " "));
        SpeakersActivity screen = open(SpeakersActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_speakers_list);

        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        // Rows come in name order, Ana before João, not in key order.
        assertEquals("Ana Lima", text(rows.get(0), R.id.item_user_name));
        assertEquals("CEO", text(rows.get(0), R.id.item_user_role));
        // Ana has no linkedin value, so her LinkedIn icon is gone; João has one, so his is
        // visible.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.itemUserLikedin).getVisibility());
        assertEquals("João Souza", text(rows.get(1), R.id.item_user_name));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.itemUserLikedin).getVisibility());

        // Upper case with no accent still finds 'João Souza', so the search ignores both case and
        // accents.
        type(screen, R.id.usersSearchEditText, "JOAO");
        idle();
        rows = rows(list);
        assertEquals(1, rows.size());
        click(rows.get(0));
        Intent next = started(screen);
        assertEquals(SpeakerProfileActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the database key, not the speaker's name.
        assertEquals("s1", next.getStringExtra("profile"));
    }

    @Test
    public void profileFollowsTheSpeakerLiveWithItsLinks() {
        db("speakers/s1").setValue(map("name", "João Souza", "company", "ACME", "role", "CTO", "bio", "Bio", "linkedin", "linkedin.com/in/joao", "instagram", "@joao"));
        SpeakerProfileActivity screen = open(SpeakerProfileActivity.class,
                new Intent().putExtra(SpeakerProfileActivity.INTENT_ARG_PROFILE_ID, "s1"));

        assertEquals("João Souza", text(screen.getWindow().getDecorView(), R.id.user_profile_name));
        assertEquals("CTO", text(screen.getWindow().getDecorView(), R.id.user_profile_role));
        assertEquals("Bio", text(screen.getWindow().getDecorView(), R.id.user_profile_description));
        click(screen.findViewById(R.id.activity_speaker_profile_linkedin));
        assertEquals("http://linkedin.com/in/joao", started(screen).getDataString());
        click(screen.findViewById(R.id.activity_speaker_profile_instagram));
        assertEquals("https://www.instagram.com/joao", started(screen).getDataString());

        db("speakers/s1/name").setValue("João S.");
        // A rename and a removed field, applied while the screen is open, must show up live: the
        // name changes and only the Instagram button hides.
        db("speakers/s1/instagram").removeValue();
        idle();
        assertEquals("João S.", text(screen.getWindow().getDecorView(), R.id.user_profile_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_speaker_profile_linkedin).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_speaker_profile_instagram).getVisibility());
    }
}
