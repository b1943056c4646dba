/*
 * Lists the questions for the ModelActivity passed in the intent, using AdapterQuestions over
 * ActivityManager's questions query, and lets the user like questions or open
 * CreateQuestionActivity. onCreate styles the toolbar, shows a HUD and attaches an observer to the
 * adapter: the observer dismisses the HUD on a full change and refreshes the empty-state view when
 * items are inserted. A separate value listener on the same query rebuilds and sorts the questions
 * only to find the row whose key equals questionKey, then scrolls to it once. likeQuestion toggles
 * the current user's entry in likesByUser and writes a likesCount derived from the local copy.
 * onDestroy detaches that listener and cleans up the adapter.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Questions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.Adapters.AdapterQuestions;
import com.miralia.conafut2019.Managers.ActivityManager;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.Models.ModelQuestion;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QuestionsListActivity extends BaseActivity {

    private AdapterQuestions adapterQuestions;
    Activity activity = this;

    private RecyclerView questionsRecycleView;
    private LinearLayout background;
    private ModelActivity currentActivity;
    private TextView currentActivityText;
    private ImageButton plusBtn;

    private ActivityManager activityManager;

    private Toolbar toolbar;
    private TextView title;

    private KProgressHUD loading;
    private int position_count;

    /**
     * Static, so one value is shared by every instance; the listener compares question keys with
     * it, and while it is null no key matches.
     */
    public static String questionKey;
    /**
     * Set by likeQuestion to whether the user had already liked the question before the toggle,
     * and read by the listener when it adjusts counts.
     */
    public boolean hasLiked;
    /**
     * Only scrollAfterLike sets this, always to true, so each instance scrolls at most once.
     */
    public boolean hasScrolled;
    /** Attached in listenQuestionsChanged and removed in onDestroy, with the adapter's own. */
    private ValueEventListener questionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_list);


        // onCreate uses this right away (name, date, referenceKey), so the launching intent must
        // carry it.
        currentActivity = getIntent().getParcelableExtra("activity");

        // Init Navigation bar
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        title.setText(getResources().getString(R.string.questions));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back,ColorDataHolder.getInstance(activity).navbarFontColor));
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(this).primaryColor);
        Utils.setColorStatusBarPrimaryColor(activity);

        loading = KProgressHUD.create(activity).setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // Stays visible until the observer's onChanged or noQuestionCheck finds no items.
        loading.show();

        // Set current activity
        currentActivityText = findViewById(R.id.current_activity_text);
        // Takes the first 10 characters of startDate and turns dashes into slashes; for example,
        // "2019-05-21T09:00" becomes "2019/05/21". A shorter startDate would throw
        // StringIndexOutOfBoundsException.
        currentActivityText.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.NAME, activity) + " - "  + currentActivity.startDate.substring(0, 10).replace("-", "/"));
        currentActivityText.setTextColor(ColorDataHolder.getInstance(activity).fontColor);

        background = findViewById(R.id.activity_questions_list);
        background.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);

        // Init activity manager
        activityManager = new ActivityManager();

        adapterQuestions = new AdapterQuestions(this, activityManager.getQuestionsQuery(currentActivity.referenceKey));
        // The observer is registered before the adapter is attached, so it sees the adapter's
        // first notifications.
        adapterQuestions.registerAdapterDataObserver(questionsRecyclerObserver);

        questionsRecycleView = findViewById(R.id.questionRecyclerView);
        LinearLayoutManager questionLayoutManager = new LinearLayoutManager(this);
        // With reverse layout, position 0 is placed at the bottom and higher positions stack above
        // it; stackFromEnd keeps the content anchored to that reversed edge.
        questionLayoutManager.setReverseLayout(true);
        questionLayoutManager.setStackFromEnd(true);
        questionsRecycleView.setHasFixedSize(true);
        questionsRecycleView.setLayoutManager(questionLayoutManager);
        questionsRecycleView.setAdapter(adapterQuestions);

        listenQuestionsChanged();

        plusBtn = findViewById(R.id.plus_button);
        drawPlusBtn();

        // Runs right after setAdapter, when the adapter may still have no items, so the empty view
        // can appear and the HUD close before any data arrives.
        noQuestionCheck();
    }

    private RecyclerView.AdapterDataObserver questionsRecyclerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Each insertion re-runs the check, so the empty view is hidden once the first
            // question arrives.
            noQuestionCheck();
        }
    };


    private void noQuestionCheck() {
        View empty = findViewById(R.id.activity_questions_list_empty);
        TextView emptyTxt = (TextView) empty.findViewById(R.id.itemNoPostMessage);

        // When there are no items, the HUD is also dismissed here, because onChanged may never
        // fire for an empty list.
        if (adapterQuestions.getItemCount() == 0) {
            emptyTxt.setText(R.string.no_question_message);
            empty.setVisibility(View.VISIBLE);
            loading.dismiss();
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so that it has the signature an XML onClick handler needs; it passes
     * currentActivity under the same "activity" key that CreateQuestionActivity reads.
     */
    public void openCreateQuestion(View v){
        Intent intent = new Intent(this, CreateQuestionActivity.class);
        intent.putExtra("activity", currentActivity);
        startActivity(intent);
    }

    public void likeQuestion(final ModelQuestion question) {

        // Assumes a signed-in user, since getCurrentUser() is dereferenced directly.
        String userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        int likesCount = 0;
        hasLiked = false;
        if (question.likesByUser != null) {
            // The count comes from the size of the likesByUser key set, not from the stored
            // likesCount. For example, with 3 keys that include this user, the entry is removed
            // and 2 is written; with 3 keys that do not include the user, the entry is added and 4
            // is written.
            likesCount = question.likesByUser.keySet().size();
            if (question.likesByUser.containsKey(userID)) {
                hasLiked = true;
            }
        }

        final DatabaseReference likeReference = FirebaseDatabase.getInstance().getReference("questions").child(currentActivity.referenceKey)
                .child(question.referenceKey).child("likesByUser").child(userID);

        final DatabaseReference likesCountReference = FirebaseDatabase.getInstance().getReference("questions").child(currentActivity.referenceKey)
                .child(question.referenceKey).child("likesCount");

        if (hasLiked) {
            int newCount = likesCount - 1;
            if (newCount < 0) {
                newCount = 0;
            }
            // The entry removal and the count update are two separate writes.
            likeReference.removeValue();
            likesCountReference.setValue(newCount);
        } else {
            likeReference.setValue(true);
            likesCount++;
            likesCountReference.setValue(likesCount);
        }
    }

    public void listenQuestionsChanged() {
        final DatabaseReference activityReference = activityManager.getQuestionsQuery(currentActivity.referenceKey).getRef();
        // The returned listener is kept so that onDestroy can detach this exact instance.
        questionsListener = activityReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                List<ModelQuestion> questions = new ArrayList<>();

                Iterable<DataSnapshot> data = snapshot.getChildren();

                Iterator i = data.iterator();

                while (i.hasNext()) {
                    DataSnapshot datasnap = (DataSnapshot) i.next();
                    ModelQuestion question = datasnap.getValue(ModelQuestion.class);
                    question.referenceKey = datasnap.getKey();

                    // Adds 1 to the matching question's likesCount when hasLiked is false, before
                    // sorting, so the sorted position reflects that count.
                    if(question.referenceKey.equals(questionKey) && !hasLiked){
                        question.likesCount = question.likesCount + 1;
                    }
                    questions.add(question);
                }

                // Sorts by likesCount in ascending order; Collections.sort is stable, so questions
                // with equal counts keep their snapshot order. This local list is used only to
                // find a position and is never given to the adapter.
                Collections.sort(questions, new Comparator<ModelQuestion>() {
                    @Override
                    public int compare(ModelQuestion question, ModelQuestion question2) {
                        return (question.likesCount < question2.likesCount) ? -1 : ((question.likesCount == question2.likesCount) ? 0 : 1);
                    }
                });

                for (ModelQuestion sortedQuestion: questions){
                    if(sortedQuestion.referenceKey.equals(questionKey)){
                        scrollAfterLike(questions.indexOf(sortedQuestion));
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void scrollAfterLike(int position) {
        if(!hasScrolled) {
            // Scrolls one row past the sorted index; for example, index 3 scrolls to position 4.
            questionsRecycleView.scrollToPosition(position + 1);
            hasScrolled = true;
        }
    }

    @Override
    public void onResume() {
        //Register broadcast receiver
        activity.registerReceiver (colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // unregister the receiver
        activity.unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Obtains the same query reference again, because removeEventListener needs the listener
        // instance stored in listenQuestionsChanged.
        activityManager.getQuestionsQuery(currentActivity.referenceKey).getRef().removeEventListener(questionsListener);
        adapterQuestions.cleanup();
        super.onDestroy();
    }

    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // notifyDataSetChanged calls the observer's onChanged synchronously, so the HUD shown
            // here is dismissed right away.
            loading.show();

            adapterQuestions.notifyDataSetChanged();

            // Set color settings navigation bar
            toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
            background.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
            currentActivityText.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
            Utils.setColorStatusBarPrimaryColor(activity);

            drawPlusBtn();
        }
    };

    private void drawPlusBtn() {
        GradientDrawable gd = new GradientDrawable();
        // The corners are rounded using the _25sdp dimension.
        gd.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        // GradientDrawable.setColor(ColorStateList) exists only from API 21, so older versions get
        // a single solid accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ColorDrawable drawPressed = new ColorDrawable(ColorDataHolder.getInstance(activity).accentColor);
            // Scales down the accent color's alpha, so getColor() below returns a translucent
            // accent for the pressed state.
            drawPressed.setAlpha(50);

            // ColorStateList uses the first spec that matches, so the pressed state is listed
            // before enabled in order to win when both apply.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{android.R.attr.state_enabled} // enabled
            };
            int[] mColorList = new int[]{
                    drawPressed.getColor(),
                    ColorDataHolder.getInstance(activity).accentColor
            };
            ColorStateList stateClr = new ColorStateList(states, mColorList);
            gd.setColor(stateClr);
        } else {
            gd.setColor(ColorDataHolder.getInstance(activity).accentColor);
        }
        plusBtn.setBackground(gd);
    }
}
