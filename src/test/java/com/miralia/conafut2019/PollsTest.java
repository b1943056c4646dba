/*
 * Robolectric tests drive the poll screens end to end: records are seeded under activities and
 * polls in the test database, a screen is opened, and its rows, icons, toasts and started intents
 * are checked. The flow runs from the activity list, which shows each activity's pollsCount, to
 * the poll list for one activity, which ticks the polls the signed-in user voted in, and on to the
 * poll screen, which records a vote and then shows each option's share. signIn must run before a
 * screen opens, because the tick and the stored vote are both keyed by the returned user id.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.miralia.conafut2019.ViewControllers.Activities.Polls.ActivitiesPollsList;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.miralia.conafut2019.QuestionsTest.withActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollsTest extends AppTestCase {

    /**
     * Reads the resource id that the row's poll symbol drawable was created from, through its
     * Robolectric shadow, so a test can tell the ticked box from the plain one without comparing
     * bitmaps.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_poll_symbol)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activitiesListShowsPollCountsAndOpensThePolls() {
        // The activity has pollsCount 1 and questionsCount 2, so a count of "1" shows that this
        // list reads polls, not questions.
        db("activities/a1").setValue(map("name", "Abertura", "startDate", "2019-05-14T09:30:00",
                "endDate", "2019-05-14T10:30:00", "questionsCount", 2, "pollsCount", 1));
        ActivitiesPollsList screen = open(ActivitiesPollsList.class);
        List<View> rows = rows((RecyclerView) screen.findViewById(R.id.activityQuestionRecyclerView));
        assertEquals("1", text(rows.get(0), R.id.item_activity_number_count));
        click(rows.get(0));
        assertEquals(PollsListActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void pollsListTicksThePollsVotedIn() {
        String uid = signIn("Ana").getUid();
        // p1 carries the user's vote in votesByUser under the uid, so its row must be ticked; p2
        // has no votes and keeps the empty box.
        db("polls/a1/p1").setValue(map("title", "Gostou?", "votesByUser", map(uid, "1")));
        db("polls/a1/p2").setValue(map("title", "Volta ano que vem?"));
        PollsListActivity screen = open(PollsListActivity.class, withActivity());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_polls_list_empty).getVisibility());
        List<View> rows = rows((RecyclerView) screen.findViewById(R.id.activity_polls_list_recycler_view));
        assertEquals(2, rows.size());
        assertEquals("Gostou?", text(rows.get(0), R.id.item_poll_question));
        assertEquals(R.drawable.icon_box_tick, icon(rows.get(0)));
        assertEquals(R.drawable.icon_box, icon(rows.get(1)));
        // Clicking the second row must start the poll screen with the poll's database key, p2, as
        // the "poll" extra.
        click(rows.get(1));
        Intent next = started(screen);
        assertEquals(PollActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2", next.getStringExtra("poll"));

        // Removing the whole a1 subtree and opening a fresh screen covers the empty case: the
        // placeholder turns visible and shows the no-poll message.
        db("polls/a1").removeValue();
        PollsListActivity none = open(PollsListActivity.class, withActivity());
        assertEquals(View.VISIBLE, none.findViewById(R.id.activity_polls_list_empty).getVisibility());
        assertEquals(none.getString(R.string.no_poll_message), text(none.getWindow().getDecorView(), R.id.itemNoPostMessage));
    }

    @Test
    public void voteRunsInATransactionThenShowsPercentages() {
        String uid = signIn("Ana").getUid();
        // The poll total is 2, o1 already has 2 votes and o2 has no count, so one vote for o2 must
        // end with the total at 3, o1 at 2 and o2 at 1.
        db("polls/a1/p1").setValue(map("title", "Gostou?", "count", 2, "options", map(
                "o1", map("label", "Sim", "count", 2), "o2", map("label", "Não"))));
        Intent intent = withActivity().putExtra("poll", "p1");
        PollActivity screen = open(PollActivity.class, intent);
        assertEquals("Gostou?", text(screen.getWindow().getDecorView(), R.id.activity_poll_desc));
        RecyclerView list = screen.findViewById(R.id.activity_poll_recycler_view);

        // Submitting with nothing chosen must be refused with a toast and write nothing.
        click(screen.findViewById(R.id.activity_poll_submit_button));
        assertEquals("Por favor, escolha uma opção.", ShadowToast.getTextOfLatestToast());

        // Rows are read again after the click because the list is redrawn; the tick must move to
        // o2 only.
        click(rows(list).get(1));
        List<View> rows = rows(list);
        assertEquals(R.drawable.icon_box, icon(rows.get(0)));
        assertEquals(R.drawable.icon_box_tick, icon(rows.get(1)));
        click(screen.findViewById(R.id.activity_poll_submit_button));
        assertEquals("Obrigado pela resposta!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The vote is stored as "1" under the option's votesByUser for this uid, and the counts
        // are read back as Long.
        assertEquals("1", read("polls/a1/p1/options/o2/votesByUser/" + uid));
        assertEquals(1L, read("polls/a1/p1/options/o2/count"));
        assertEquals(2L, read("polls/a1/p1/options/o1/count"));
        assertEquals(3L, read("polls/a1/p1/count"));

        // Reopening with the same intent shows the results: the submit button is gone because the
        // user has voted, and after idle the shares are rounded to whole percent, o1 at 2 of 3 =
        // 67% and o2 at 1 of 3 = 33%.
        PollActivity again = open(PollActivity.class, intent);
        assertEquals(View.GONE, again.findViewById(R.id.activity_poll_submit_button).getVisibility());
        rows = rows((RecyclerView) again.findViewById(R.id.activity_poll_recycler_view));
        idle();
        assertEquals("67%", text(rows.get(0), R.id.item_poll_percentual));
        assertEquals("33%", text(rows.get(1), R.id.item_poll_percentual));
    }

    @Test
    public void aChoiceOnALongPollSurvivesTheRedraw() {
        String uid = signIn("Ana").getUid();
        // Six options make a longer list; a choice on the last row must still be ticked after the
        // list is read again, and the vote must land on o6.
        db("polls/a1/p1").setValue(map("title", "Melhor dia?", "options", map("o1", map("label", "1"),
                "o2", map("label", "2"), "o3", map("label", "3"), "o4", map("label", "4"),
                "o5", map("label", "5"), "o6", map("label", "6"))));
        PollActivity screen = open(PollActivity.class, withActivity().putExtra("poll", "p1"));
        RecyclerView list = screen.findViewById(R.id.activity_poll_recycler_view);
        click(rows(list).get(5));
        assertEquals(R.drawable.icon_box_tick, icon(rows(list).get(5)));
        click(screen.findViewById(R.id.activity_poll_submit_button));
        assertEquals("Obrigado pela resposta!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", read("polls/a1/p1/options/o6/votesByUser/" + uid));
    }
}
