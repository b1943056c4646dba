/*
 * Drives four list adapters inside a bare BaseActivity host, binding each to a RecyclerView and
 * checking the rows or change notifications it produces. The days and feed adapters get in-memory
 * lists. The speaker adapter and the generic Firebase adapter read database nodes seeded through
 * db(), so idle() must run after each write before rows or notifications are checked. Rows are
 * read with rows(), taps go through click(), and started() returns the intent a tap launched.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miralia.conafut2019.Adapters.AdapterDays;
import com.miralia.conafut2019.Adapters.AdapterFeed;
import com.miralia.conafut2019.Adapters.FirebaseAdapter;
import com.miralia.conafut2019.Adapters.AdapterSpeaker;
import com.miralia.conafut2019.Managers.UserManager;
import com.miralia.conafut2019.Models.ModelPost;
import com.miralia.conafut2019.Models.ModelScheduleDays;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Components no screen uses yet (job 23). */
public class ComponentsTest extends AppTestCase {

    @Test
    public void adapterDaysChecksExactlyTheTappedDay() {
        BaseActivity host = open(BaseActivity.class);
        ArrayList<ModelScheduleDays> days = new ArrayList<>();
        // The last two entries share a label, so the check below shows that selection follows the
        // tapped position rather than matching text.
        days.add(new ModelScheduleDays("Ter 14/05", true));
        days.add(new ModelScheduleDays("Qua 15/05", false));
        days.add(new ModelScheduleDays("Qua 15/05", false));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new AdapterDays(host, days));
        List<View> rows = rows(list);
        assertEquals(3, rows.size());
        // The adapter splits each label at the space: the first word fills scheduleDay and the
        // rest fills scheduleDateMonth.
        assertEquals("Ter", text(rows.get(0), R.id.scheduleDay));
        assertEquals("14/05", text(rows.get(0), R.id.scheduleDateMonth));

        // Tapping the third row checks it and clears every other entry, including the one that
        // started checked and the duplicate label at index 1.
        click(rows.get(2));
        assertEquals(Arrays.asList(false, false, true),
                Arrays.asList(days.get(0).isChecked(), days.get(1).isChecked(), days.get(2).isChecked()));
        // Rows are read again so the assertions see the views rebound after the tap; an unchecked
        // day's text turns white and the checked one takes the shared fontColor.
        rows = rows(list);
        int white = ContextCompat.getColor(host, R.color.white);
        assertEquals(white, ((TextView) rows.get(0).findViewById(R.id.scheduleDay)).getCurrentTextColor());
        assertEquals(ColorDataHolder.getInstance(host).fontColor,
                ((TextView) rows.get(2).findViewById(R.id.scheduleDay)).getCurrentTextColor());
    }

    @Test
    public void adapterSpeakerListsProfilesAndOpensOne() {
        // Only the first profile has a linkedin value, which is what makes its link icon visible
        // and the second one's icon gone.
        db("profiles/p1").setValue(map("name", "Ana", "role", "CEO", "company", "Beta", "linkedin", "in/ana"));
        db("profiles/p2").setValue(map("name", "Bia", "role", "CTO", "company", "Gama"));
        BaseActivity host = open(BaseActivity.class);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The adapter takes a query rather than a list, so rows only appear after idle() lets the
        // database deliver.
        list.setAdapter(new AdapterSpeaker(new UserManager().getProfilesQuery()));
        idle();
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Ana", text(rows.get(0), R.id.item_user_name));
        assertEquals("CEO", text(rows.get(0), R.id.item_user_role));
        assertEquals("Beta", text(rows.get(0), R.id.item_user_company));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.itemUserLikedin).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.itemUserLikedin).getVisibility());
        click(rows.get(1));
        // The started intent targets SpeakerProfileActivity and carries the profile's database
        // key, not its name, under the profile extra.
        Intent next = started(host);
        assertEquals(SpeakerProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2", next.getStringExtra("profile"));

        // Removing the first profile moves the held view of the second from position 1 to 0; the
        // tap must still yield p2, so the listener has to resolve its item at tap time rather than
        // keep the index it was bound at.
        db("profiles/p1").removeValue();
        idle();
        click(rows.get(1));
        assertEquals("p2", started(host).getStringExtra("profile"));
    }

    @Test
    public void adapterFeedShowsAPostList() {
        BaseActivity host = open(BaseActivity.class);
        ModelPost post = new ModelPost();
        post.name = "Ana";
        post.comment = "Bom dia";
        post.datetime = "2019-05-14T09:30:00";
        post.link = "example.com";
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new AdapterFeed(host, new ArrayList<>(Arrays.asList(post))));
        View row = rows(list).get(0);
        assertEquals("Ana", text(row, R.id.itemPostUserName));
        assertEquals("Bom dia", text(row, R.id.itemNoPostMessage));
        // The stored ISO date-time is reformatted for the English locale as month name, day and
        // year, then "at" and a 24-hour time.
        assertEquals("May 14, 2019 at 09:30", text(row, R.id.itemPostDate));
        click(row.findViewById(R.id.linkKnowMore));
        assertEquals("http://example.com", started(host).getDataString());
    }

    @Test
    public void firebaseAdapterNotifiesThePositionsBehindItsFirstRow() {
        final List<String> seen = new ArrayList<>();
        // Children are ordered by their n value, and every notification is counted in the seen
        // list through the observer below.
        FirebaseAdapter adapter = new FirebaseAdapter(db("news").orderByChild("n"));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                seen.add("+" + start);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                seen.add("~" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                seen.add("-" + start);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                seen.add(from + ">" + to);
            }
        });
        // Each child is reported one position above its index in the ordered results, so a arrives
        // at 1 and b at 2.
        db("news/a").setValue(map("n", 1));
        db("news/b").setValue(map("n", 2));
        idle();
        // Raising a's n from 1 to 3 moves it behind b, which shows up as a move from 1 to 2
        // followed by a change at its new position 2.
        db("news/a/n").setValue(3);
        idle();
        // Removing a, now the last child, is reported at 2, and the final count of 2 is the one
        // remaining child plus the extra leading position.
        db("news/a").removeValue();
        idle();
        assertEquals(Arrays.asList("+1", "+2", "1>2", "~2", "-2"), seen);
        assertEquals(2, adapter.getItemCount());
    }
}
