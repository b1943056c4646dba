/*
 * Checks that screens show the _enus variant of a stored text under the default English
 * configuration and the plain field under Brazilian Portuguese, falling back to the plain field
 * when a variant is missing or empty. data() seeds one activity, one speaker and one poll that the
 * English and Portuguese tests share. page() reads a view's text from a whole screen, so
 * assertions can reach any view in the window.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miralia.conafut2019.ViewControllers.Activities.ActivityDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.EventDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.QuestionsListActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.ActivitiesQuestionsList;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Robolectric's phone is set to English (en-US); the Portuguese run is the contrast. */
public class EnglishTest extends AppTestCase {

    /**
     * Only name, role and title get _enus twins here; the speaker's bio and the poll option label
     * stay in one language.
     */
    static void data() {
        db("activities/a1").setValue(map("name", "Abertura", "name_enus", "Opening", "startDate", "2019-05-14T09:30:00",
                "endDate", "2019-05-14T10:30:00", "questionsCount", 0, "pollsCount", 1));
        db("speakers/s1").setValue(map("name", "João", "role", "Diretor", "role_enus", "Director", "bio", "Oi"));
        db("polls/a1/p1").setValue(map("title", "Gostou?", "title_enus", "Did you like it?",
                "options", map("o1", map("label", "Sim"))));
    }

    /**
     * The search starts at the window's decor view, so ids anywhere on the screen are found, not
     * just those inside one row.
     */
    static String page(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void englishShowsTheEnusValuesWhenSet() {
        signIn("Ana");
        data();
        ActivitiesQuestionsList activities = open(ActivitiesQuestionsList.class);
        View row = rows((RecyclerView) activities.findViewById(R.id.activityQuestionRecyclerView)).get(0);
        assertEquals("Opening", text(row, R.id.item_activity_title));
        click(row);
        // The questions screen is opened with the intent the row tap started, and its header joins
        // the English name, a dash and the start date written year/month/day.
        QuestionsListActivity questions = open(QuestionsListActivity.class, started(activities));
        assertEquals("Opening - 2019/05/14", page(questions, R.id.current_activity_text));

        // The speaker has no bio_enus, so the plain bio is shown, while role_enus replaces the
        // role.
        SpeakerProfileActivity speaker = open(SpeakerProfileActivity.class, new Intent().putExtra("profile", "s1"));
        assertEquals("Director", page(speaker, R.id.user_profile_role));
        assertEquals("Oi", page(speaker, R.id.user_profile_description));

        // description_enus is present but empty and the screen falls back to the plain
        // description, so an empty variant counts as unset.
        EventDetailActivity event = open(EventDetailActivity.class, EventPagesTest.withConfig(map("pageInfo",
                map("title", "Informações", "title_enus", "Information", "description", "Evento", "description_enus", ""))));
        assertEquals("Information", page(event, R.id.activity_event_name));
        assertEquals("Evento", page(event, R.id.activity_event_description));

        // withActivity() from QuestionsTest supplies the activity context, and the poll's key is
        // added as the poll extra.
        PollActivity poll = open(PollActivity.class, QuestionsTest.withActivity().putExtra("poll", "p1"));
        assertEquals("Did you like it?", page(poll, R.id.activity_poll_desc));
    }

    @Test
    public void scheduleHandsTheEnglishTextsToTheDetail() {
        signIn("Ana");
        // imageLink_enus carries only a description and no image URL; its text still replaces the
        // plain map description on the detail screen.
        db("activities/a1").setValue(map("name", "Abertura", "startDate", "2019-05-14T09:30:00",
                "endDate", "2019-05-14T10:30:00",
                "description", "Boas-vindas", "description_enus", "Welcome",
                "imageLink", map("imageUrl", "conafut.com/sala.png", "description", "Mapa da sala"),
                "imageLink_enus", map("description", "Room map")));
        // The detail screen is reached through the schedule tab and the intent that tab starts, so
        // this checks that the schedule passes the English texts on when it opens the detail.
        TabsMainActivity tabs = open(TabsMainActivity.class);
        click(tabs.findViewById(R.id.tabsMainSchedule));
        click(rows((RecyclerView) tabs.findViewById(R.id.scheduleRecyclerView)).get(0));
        ActivityDetailActivity detail = open(ActivityDetailActivity.class, started(tabs));
        assertEquals("Welcome", page(detail, R.id.activity_detail_description));
        assertEquals("Room map", page(detail, R.id.activity_detail_maplink_text));
    }

    /**
     * The qualifier switches this test to Brazilian Portuguese, so every field shows its plain
     * value and the month abbreviation follows that locale.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void portugueseShowsThePlainValues() {
        signIn("Ana");
        data();
        ActivityDetailActivity detail = ActivityDetailTest.openDetail(ActivityDetailTest.talk());
        assertEquals("Abertura", page(detail, R.id.activity_detail_title));
        assertEquals("Boas-vindas", page(detail, R.id.activity_detail_description));
        // The presenter line joins the plain role and the company with the Portuguese word em.
        assertEquals("Diretor em ACME", page(detail, R.id.activity_detail_presenter_role));
        assertEquals("mai.", page(detail, R.id.activity_detail_month));
        PollActivity poll = open(PollActivity.class, QuestionsTest.withActivity().putExtra("poll", "p1"));
        assertEquals("Gostou?", page(poll, R.id.activity_poll_desc));
    }
}
