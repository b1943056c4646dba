/*
 * Exercises the main tab screen and its data-backed tabs (feed, schedule, users, my profile and
 * menu) against the in-memory database. Most tests sign a user in, seed records with
 * db(...).setValue, and reach TabsMainActivity through tabs(). They then read RecyclerView rows or
 * views and click them to check the Intents that start. Any write made after the screen is open is
 * followed by idle() so the database callbacks run before the asserts. The activity helper builds
 * schedule records and is reused by ThemeTest.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.TestDatabase;
import com.miralia.conafut2019.Login.LoginActivity;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.ViewControllers.Activities.ActivityDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.FriendProfileActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TabsTest extends AppTestCase {

    /** The way the app reaches the tabs: the login screen (whose Facebook fragment initialises the
     * Facebook SDK) sends a signed-in user with a complete profile there. */
    static TabsMainActivity tabs() {
        // The login screen has to forward to the tabs on its own; its started Intent is then used
        // to open the tabs, so they get the same extras as in the app.
        Intent next = started(open(LoginActivity.class));
        assertEquals(TabsMainActivity.class.getName(), next.getComponent().getClassName());
        return open(TabsMainActivity.class, next);
    }

    @Test
    public void feedShowsNewestFirst() {
        signIn("Ana");
        // Dates are local ISO strings with no zone; b is a day later than a, so it must be listed
        // first.
        db("feeds/a").setValue(map("authorName", "Ana", "text", "first", "date", "2019-05-14T09:30:00"));
        db("feeds/b").setValue(map("authorName", "Bia", "text", "second", "date", "2019-05-15T10:00:00",
                "source", "twitter", "link", "example.com"));
        TabsMainActivity tabs = tabs();
        List<View> rows = rows((RecyclerView) tabs.findViewById(R.id.fragmentFeedList));
        assertEquals(2, rows.size());
        assertEquals("Bia", text(rows.get(0), R.id.itemPostUserName));
        assertEquals("second", text(rows.get(0), R.id.itemNoPostMessage));
        // For example 2019-05-15T10:00:00 is shown as 'May 15, 2019 at 10:00'.
        assertEquals("May 15, 2019 at 10:00", text(rows.get(0), R.id.itemPostDate));
        // The twitter source shows the Twitter icon. A post with no source keeps its icon
        // INVISIBLE, so the space is kept, and a post without a link hides its know-more link.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.itemPostTwitter).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.itemPostTwitter).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.linkKnowMore).getVisibility());
        click(rows.get(0).findViewById(R.id.linkKnowMore));
        Intent browser = started(tabs);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
        assertEquals(View.GONE, tabs.findViewById(R.id.fragment_menu_no_post).getVisibility());
    }

    @Test
    public void feedEmptyMessageFollowsTheEntries() {
        signIn("Ana");
        TabsMainActivity tabs = tabs();
        View noPost = tabs.findViewById(R.id.fragment_menu_no_post);
        // With no feed records the placeholder shows the no_post_message text; adding and then
        // removing a post must hide and show it again, so it follows the live listener and not
        // just the first load.
        assertEquals(View.VISIBLE, noPost.getVisibility());
        assertEquals(tabs.getString(R.string.no_post_message), text(noPost, R.id.itemNoPostMessage));
        db("feeds/a").setValue(map("authorName", "Ana", "text", "oi", "date", "2019-05-14T09:30:00"));
        idle();
        assertEquals(View.GONE, noPost.getVisibility());
        db("feeds/a").removeValue();
        idle();
        assertEquals(View.VISIBLE, noPost.getVisibility());
    }

    /**
     * One schedule record: the place is 'Hall ' plus the name, and the speaker is a one-entry map
     * keyed 's' plus the name that holds only a speaker name; the end date is stored as given,
     * which may be null.
     */
    static Object activity(String start, String end, String name, String speaker) {
        return map("startDate", start, "endDate", end, "name", name, "placeDescription", "Hall " + name,
                "speaker", map("s" + name, map("name", speaker)));
    }

    @Test
    public void scheduleSortsByDateThenTimeEndedLast() {
        signIn("Ana");
        // Old is in 2019 and already over, while the other three are in 2099 and still to come.
        db("activities/a").setValue(activity("2019-05-14T08:00:00", "2019-05-14T09:00:00", "Old", "Rui"));
        db("activities/b").setValue(activity("2099-05-15T09:00:00", "2099-05-15T10:00:00", "Late", "Eva"));
        db("activities/c").setValue(activity("2099-05-14T14:05:00", "2099-05-14T15:00:00", "Noon", "Ivo"));
        db("activities/d").setValue(activity("2099-05-14T09:30:00", "2099-05-14T10:30:00", "Early", "Lia"));
        TabsMainActivity tabs = tabs();
        click(tabs.findViewById(R.id.tabsMainSchedule));
        List<View> rows = rows((RecyclerView) tabs.findViewById(R.id.scheduleRecyclerView));
        assertEquals(4, rows.size());
        // Expected order: upcoming activities by date and then start time (Early 09:30 and Noon
        // 14:05 on 14 May, then Late on 15 May), with the ended Old last despite its earlier date.
        String[] titles = {"Early", "Noon", "Late", "Old"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], text(rows.get(i), R.id.item_activity_title));
        View first = rows.get(0);
        // The start is split over three views: day '14', month 'May' and time '09:30'.
        assertEquals("14", text(first, R.id.item_activity_start_day));
        assertEquals("May", text(first, R.id.item_activity_start_month));
        assertEquals("09:30", text(first, R.id.item_activity_start_time));
        assertEquals("Hall Early", text(first, R.id.item_activity_place));
        assertEquals("Lia", text(first, R.id.item_activity_presenter_name));
        click(first);
        Intent detail = started(tabs);
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole activity as a Parcelable, with referenceKey holding the
        // database key 'd'.
        ModelActivity model = detail.getParcelableExtra("activity");
        assertEquals("d", model.referenceKey);
        assertEquals("Early", model.title);
    }

    @Test
    public void unreadableDatesLeaveTheRowsStanding() {
        signIn("Ana");
        // A date with milliseconds and an offset, a plain word and a missing date: none of these
        // may make a row disappear.
        db("feeds/a").setValue(map("authorName", "Ana", "text", "zoned", "date", "2019-05-14T09:30:00.000-03:00"));
        db("feeds/b").setValue(map("authorName", "Bia", "text", "garbled", "date", "amanha"));
        db("feeds/c").setValue(map("authorName", "Caio", "text", "undated"));
        db("activities/a").setValue(activity("2099-05-14T12:00:00Z", "2099-05-14T13:00:00Z", "Zoned", "Lia"));
        db("activities/b").setValue(activity("2019-02-30T25:61:00", "2019-02-30T26:00:00", "Garbled", "Rui"));
        db("activities/c").setValue(activity("2099-05-15T09:00:00", null, "Open", "Eva"));
        TabsMainActivity tabs = tabs();
        List<View> posts = rows((RecyclerView) tabs.findViewById(R.id.fragmentFeedList));
        assertEquals(3, posts.size());
        // The first two rows show an empty date and only the third shows some text, so a date that
        // cannot be read blanks the field rather than failing.
        assertEquals("", text(posts.get(0), R.id.itemPostDate));
        assertEquals("", text(posts.get(1), R.id.itemPostDate));
        assertEquals(false, text(posts.get(2), R.id.itemPostDate).isEmpty());
        click(tabs.findViewById(R.id.tabsMainSchedule));
        List<View> rows = rows((RecyclerView) tabs.findViewById(R.id.scheduleRecyclerView));
        assertEquals(3, rows.size());
        // 'Garbled' has an impossible start (30 February, hour 25) yet still sorts first, with day
        // '00'; the zoned activity on 14 May follows and the one with no end date comes last.
        assertEquals("Garbled", text(rows.get(0), R.id.item_activity_title));
        assertEquals("00", text(rows.get(0), R.id.item_activity_start_day));
        assertEquals("14", text(rows.get(1), R.id.item_activity_start_day));
        assertEquals("Open", text(rows.get(2), R.id.item_activity_title));
    }

    @Test
    public void tabsLetGoOfTheDatabaseWhenLeft() {
        // signIn(null) gives a user with no profile record, and the tabs are opened directly, not
        // through the login screen.
        String uid = signIn(null).getUid();
        TabsMainActivity tabs = open(TabsMainActivity.class);
        // TestDatabase.listeners counts the listeners on a path; each tab switch must drop the
        // previous tab's listener and add exactly one for its own.
        assertEquals(1, TestDatabase.listeners("feeds"));
        click(tabs.findViewById(R.id.tabsMainSchedule));
        assertEquals(0, TestDatabase.listeners("feeds"));
        assertEquals(1, TestDatabase.listeners("activities"));
        click(tabs.findViewById(R.id.tabsMainUsers));
        assertEquals(0, TestDatabase.listeners("activities"));
        assertEquals(1, TestDatabase.listeners("users"));
        click(tabs.findViewById(R.id.tabsMainMyProfile));
        assertEquals(0, TestDatabase.listeners("users"));
        // With no record under users/<uid>, the profile tab must not leave its loading spinner
        // showing.
        assertFalse("spinner up with no record", ThemeTest.spinnerShown());
        assertEquals(1, TestDatabase.listeners("users/" + uid));
        click(tabs.findViewById(R.id.tabsMainMenu));
        assertEquals(0, TestDatabase.listeners("users/" + uid));
        assertEquals(1, TestDatabase.listeners("extraPages"));
        // Leaving the menu and coming back must still leave a single listener on extraPages, not
        // two.
        click(tabs.findViewById(R.id.tabsMainFeed));
        click(tabs.findViewById(R.id.tabsMainMenu));
        assertEquals(1, TestDatabase.listeners("extraPages"));
    }

    @Test
    public void usersSortedAndSearchedWithoutAccents() {
        signIn("Zeca");
        db("users/u1").setValue(map("name", "João", "company", "X", "role", "Dev", "linkedin", "in/joao"));
        db("users/u2").setValue(map("name", "Bruna", "company", "Y", "role", "QA"));
        // The expected rows are Bruna, João and the signed-in Zeca; u3, whose name is blank, is
        // dropped.
        db("users/u3").setValue(map("name", "  ", "company", "Z"));
        TabsMainActivity tabs = tabs();
        click(tabs.findViewById(R.id.tabsMainUsers));
        RecyclerView list = tabs.findViewById(R.id.usersList);
        List<View> rows = rows(list);
        assertEquals(3, rows.size());
        assertEquals("Bruna", text(rows.get(0), R.id.item_user_name));
        assertEquals("João", text(rows.get(1), R.id.item_user_name));
        assertEquals("Zeca", text(rows.get(2), R.id.item_user_name));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.itemUserLikedin).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.itemUserLikedin).getVisibility());
        // 'JOAO' matches 'João', so the user search also ignores case and accents.
        type(tabs, R.id.usersSearchEditText, "JOAO");
        idle();
        rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("Dev", text(rows.get(0), R.id.item_user_role));
        assertEquals("X", text(rows.get(0), R.id.item_user_company));
        click(rows.get(0).findViewById(R.id.itemUserLikedin));
        assertEquals("http://in/joao", started(tabs).getDataString());
        click(rows.get(0));
        Intent friend = started(tabs);
        assertEquals(FriendProfileActivity.class.getName(), friend.getComponent().getClassName());
        // The friend screen gets the user's database key as the uid extra.
        assertEquals("u1", friend.getStringExtra("uid"));
    }

    @Test
    public void myProfileFollowsRecordAndOpensLinks() {
        FirebaseUser user = signIn("Ana");
        TabsMainActivity tabs = tabs();
        click(tabs.findViewById(R.id.tabsMainMyProfile));
        assertEquals("Ana", ((TextView) tabs.findViewById(R.id.my_profile_name)).getText().toString());
        // The site and phone rows stay hidden while those fields are absent from the record.
        assertEquals(View.GONE, tabs.findViewById(R.id.my_profile_external_link_field).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.my_profile_phone_field).getVisibility());
        // Three separate child writes, then a single idle. 'ACME' is never written here and comes
        // from the record signIn made, so the screen must show the whole updated record.
        db("users/" + user.getUid() + "/name").setValue("Ana Lima");
        db("users/" + user.getUid() + "/site").setValue("ana.dev");
        db("users/" + user.getUid() + "/linkedin").setValue("https://linkedin.com/in/ana");
        idle();
        assertEquals("Ana Lima", ((TextView) tabs.findViewById(R.id.my_profile_name)).getText().toString());
        assertEquals("ACME", ((TextView) tabs.findViewById(R.id.my_profile_company)).getText().toString());
        click(tabs.findViewById(R.id.my_profile_external_link_field));
        assertEquals("http://ana.dev", started(tabs).getDataString());
        click(tabs.findViewById(R.id.my_profile_linkedin_field));
        assertEquals("https://linkedin.com/in/ana", started(tabs).getDataString());
    }
}
