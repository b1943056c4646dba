/*
 * Robolectric tests for the question screens: an activity list showing questionsCount and ordered
 * by start time, a question list for one activity ordered by likes with a like button that
 * toggles, an empty-state message, and a form that pushes a new question and bumps the activity's
 * count. Data is seeded under activities and questions/a1, and each test checks rows, started
 * intents and the values read back from the database. One test counts TestDatabase listeners to
 * show that closed screens detach from the paths they watched.
 */
package com.miralia.conafut2019;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.TestDatabase;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.ActivitiesQuestionsList;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.CreateQuestionActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.QuestionsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QuestionsTest extends AppTestCase {

    /**
     * Builds the intent the question and poll screens are opened with, carrying the talk model
     * from ActivityDetailTest as the "activity" extra; PollsTest imports it for the same purpose.
     */
    static Intent withActivity() {
        return new Intent().putExtra("activity", ActivityDetailTest.talk());
    }

    @Test
    public void activitiesListShowsQuestionCountsAndOpensTheQuestions() {
        // Same activity as in the polls list, but here the row must show questionsCount, 2.
        db("activities/a1").setValue(map("name", "Abertura", "startDate", "2019-05-14T09:30:00",
                "endDate", "2019-05-14T10:30:00", "questionsCount", 2, "pollsCount", 1));
        ActivitiesQuestionsList screen = open(ActivitiesQuestionsList.class);
        List<View> rows = rows((RecyclerView) screen.findViewById(R.id.activityQuestionRecyclerView));
        assertEquals(1, rows.size());
        assertEquals("Abertura", text(rows.get(0), R.id.item_activity_title));
        assertEquals("2", text(rows.get(0), R.id.item_activity_number_count));
        click(rows.get(0));
        Intent next = started(screen);
        assertEquals(QuestionsListActivity.class.getName(), next.getComponent().getClassName());
        // The parcelled activity handed on must carry the database key a1 as its referenceKey.
        assertEquals("a1", ((ModelActivity) next.getParcelableExtra("activity")).referenceKey);
    }

    @Test
    public void activitiesListOrdersManyActivitiesByDayThenTime() {
        // Seeds 32 activities spread over three days (14 to 16, from i % 3) and five hours (0 to
        // 4, from i % 5); for example i = 7 gives 2019-05-15T02:00:00. The name equals the start,
        // so names sorted as strings follow day then time.
        for (int i = 0; i < 32; i++) {
            String start = "2019-05-1" + (4 + i % 3) + "T0" + (i % 5) + ":00:00";
            db("activities/a" + (10 + i)).setValue(map("name", start, "startDate", start, "endDate", start,
                    "questionsCount", 0, "pollsCount", 0));
        }
        RecyclerView list = open(ActivitiesQuestionsList.class).findViewById(R.id.activityQuestionRecyclerView);
        // A 100000 px tall layout lets the RecyclerView attach every row at once, so getChildCount
        // covers all 32 rows rather than only those that fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.item_activity_title));
        }
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(32, names.size());
        // Equal lists mean the adapter already shows the rows in ascending start order; equal
        // starts, such as i = 0, 15 and 30, sort the same either way.
        assertEquals(sorted, names);
    }

    @Test
    public void questionScreensLetGoOfTheDatabaseWhenClosed() {
        signIn("Ana");
        // Both list screens are taken through destroy; afterwards neither activities nor
        // questions/a1 may keep a listener.
        Robolectric.buildActivity(ActivitiesQuestionsList.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(QuestionsListActivity.class, withActivity()).setup().pause().stop().destroy();
        idle();
        assertEquals(0, TestDatabase.listeners("activities"));
        assertEquals(0, TestDatabase.listeners("questions/a1"));
    }

    @Test
    public void questionsAreOrderedByLikesAndALikeToggles() {
        String uid = signIn("Ana").getUid();
        // q1 has one like from another user x and q2 has three, so q2 must come first, and q1's
        // like marker stays invisible because the signed-in user has not liked it.
        db("questions/a1/q1").setValue(map("text", "Primeira?", "likesCount", 1, "likesByUser", map("x", true)));
        db("questions/a1/q2").setValue(map("text", "Segunda?", "likesCount", 3));
        QuestionsListActivity screen = open(QuestionsListActivity.class, withActivity());
        RecyclerView list = screen.findViewById(R.id.questionRecyclerView);
        assertEquals(View.GONE, screen.findViewById(R.id.activity_questions_list_empty).getVisibility());

        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Segunda?", text(rows.get(0), R.id.item_question_question));
        assertEquals("Primeira?", text(rows.get(1), R.id.item_question_question));
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.item_question_like).getVisibility());

        // The first click stores uid: true and raises likesCount from 1 to 2, after which the
        // marker shows and the counter reads 2; the second click removes the entry and lowers the
        // count back to 1.
        click(rows.get(1).findViewById(R.id.like_button));
        assertEquals(true, read("questions/a1/q1/likesByUser/" + uid));
        assertEquals(2L, read("questions/a1/q1/likesCount"));
        rows = rows(list);
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.item_question_like).getVisibility());
        assertEquals("2", text(rows.get(1), R.id.item_question_like_counter));

        click(rows.get(1).findViewById(R.id.like_button));
        assertNull(read("questions/a1/q1/likesByUser/" + uid));
        assertEquals(1L, read("questions/a1/q1/likesCount"));

        // The plus button opens the create form for the same activity, again passing a1 as
        // referenceKey.
        click(screen.findViewById(R.id.plus_button));
        Intent create = started(screen);
        assertEquals(CreateQuestionActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("a1", ((ModelActivity) create.getParcelableExtra("activity")).referenceKey);
    }

    @Test
    public void noQuestionsShowsTheEmptyMessage() {
        signIn("Ana");
        // Nothing is seeded under questions/a1, so the empty placeholder shows the no-question
        // message.
        QuestionsListActivity screen = open(QuestionsListActivity.class, withActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_questions_list_empty).getVisibility());
        assertEquals(screen.getString(R.string.no_question_message), text(screen.getWindow().getDecorView(), R.id.itemNoPostMessage));
    }

    @Test
    public void createQuestionRequiresTextThenPushesAndCounts() {
        signIn("Ana");
        // One existing question and questionsCount 1 give a baseline against which the push and
        // the count bump can be measured.
        db("activities/a1").setValue(map("name", "Abertura", "questionsCount", 1));
        db("questions/a1/q1").setValue(map("text", "Primeira?", "likesCount", 0));
        CreateQuestionActivity screen = open(CreateQuestionActivity.class, withActivity());

        // Sending with empty text puts the required-field error on the field and writes nothing:
        // questions/a1 still has exactly one child.
        click(screen.findViewById(R.id.create_question_send));
        EditText field = screen.findViewById(R.id.create_question_question);
        assertEquals(screen.getString(R.string.required_field), field.getError().toString());
        assertEquals(1, ((Map) read("questions/a1")).size());

        // With text, sending pushes a child under a generated key, so it is found by value, with
        // likesCount read back as 0L, raises questionsCount from 1 to 2 and closes the form.
        type(screen, R.id.create_question_question, "Vai ter slides?");
        click(screen.findViewById(R.id.create_question_send));
        assertTrue(screen.isFinishing());
        Map<?, ?> questions = (Map) read("questions/a1");
        assertEquals(2, questions.size());
        assertTrue(questions.values().contains(map("text", "Vai ter slides?", "likesCount", 0L)));
        assertEquals(2L, read("activities/a1/questionsCount"));
    }
}
