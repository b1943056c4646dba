/*
 * Lets a user write a question about the ModelActivity passed in the launching intent and stores
 * it in Firebase under "questions/<referenceKey>". onCreate reads the extra, binds the views,
 * applies the colors and wires the send and keyboard-hiding listeners. sendQuestion checks
 * requiredFields, pushes a new ModelQuestion and closes the screen without waiting for the write
 * to finish. When the write succeeds, an analytics event is logged and the question count for the
 * activity is recomputed and stored. A receiver registered between onResume and onPause reapplies
 * the colors when "INTENT_COLOR_CHANGE" is broadcast.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Questions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.Models.ModelQuestion;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;

public class CreateQuestionActivity extends BaseActivity {

    /**
     * Alias for the Activity, used inside anonymous listeners where `this` would refer to the
     * listener.
     */
    Activity activity = this;

    private Toolbar toolbar;
    private TextView title;
    private LinearLayout activityContainer;
    private TextView description;
    private TextView createQuestionSend;
    private EditText questionEdt;
    private KProgressHUD loading;
    /**
     * Its referenceKey names the node under both "questions" and "activities", so sendQuestion
     * needs it to be non-null.
     */
    private ModelActivity currentActivity;

    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question);


        // Same key that QuestionsListActivity.openCreateQuestion uses when it starts this screen.
        currentActivity = getIntent().getParcelableExtra("activity");
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Built once and reused by each sendQuestion call.
        loading = KProgressHUD.create(activity).setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // getViews must run before setColors and before the listeners below, because they all use
        // the view fields it assigns.
        getViews();
        setColors();


        createQuestionSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuestion();
            }
        });

        createQuestionSend.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press, which also sends ACTION_UP,
                // sends the question once.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    sendQuestion();
                    return true;
                }
                return false;
            }
        });


        activityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(view, activity);
            }
        });

        // The toolbar must be installed before any getSupportActionBar call, or those calls would
        // get null.
        setSupportActionBar(toolbar);
        title.setText(getResources().getString(R.string.question));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tinted with navbarFontColor; setColors applies the same tint again as the navigation
        // icon so it follows color changes.
        getSupportActionBar().setHomeAsUpIndicator(
                Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));


        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(view, activity);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Utils.hideKeyboard(activityContainer.getRootView(), activity);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Closes the screen directly instead of calling super, and hides the keyboard first.
        Utils.hideKeyboard(activityContainer.getRootView(), activity);
        finish();
    }

    /**
     * Does nothing but mark the field when requiredFields fails; otherwise it sends the text as
     * typed, without trimming.
     */
    private void sendQuestion(){
        if(requiredFields()) {
            loading.show();
            ModelQuestion question = new ModelQuestion(
                    0,
                    questionEdt.getText().toString(),
                    null
            );

            // push() creates a new unique child key, so each question gets its own node and never
            // overwrites another.
            mDatabase.child("questions").child(currentActivity.referenceKey)
                    .push().setValue(question).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // A refused write is told with a toast, as the screen has already closed.
                    if (!task.isSuccessful()) {
                        Toast.makeText(activity, "Não foi possível enviar sua pergunta agora. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    FBAnalytics.sendActionEvent("Question Sent", activity);
                    // Reads the whole node once after the write and stores its child count rather
                    // than adding one to the old value. For example, with 4 stored questions the
                    // snapshot holds 5 children, so questionsCount becomes 5.
                    FirebaseDatabase.getInstance().getReference("questions/"+currentActivity.referenceKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Long entryCount =  dataSnapshot.getChildrenCount();
                            mDatabase.child("activities").child(currentActivity.referenceKey).child("questionsCount").setValue(entryCount);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }



            });
            // These steps run right after the listener is attached, not after the write finishes,
            // so the HUD is dismissed at once and the screen closes while the write is still
            // pending.
            loading.dismiss();
            Utils.hideKeyboard(activityContainer.getRootView(), activity);
            finish();
        }
    }

    private boolean requiredFields(){
        // Trimming rejects input that is only whitespace; for example, "   " trims to length 0 and
        // shows the required-field error.
        if(questionEdt.getText().toString().trim().length() == 0){
            questionEdt.setError(getString(R.string.required_field));
            return false;
        }

        return true;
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

    private BroadcastReceiver colorChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setColors();
        }
    };


    private void getViews(){
        description = findViewById(R.id.activity_create_question_description);
        activityContainer = findViewById(R.id.activity_create_question);
        createQuestionSend = findViewById(R.id.create_question_send);
        questionEdt = findViewById(R.id.create_question_question);
        title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Reads ColorDataHolder on every call, so a palette that changed before the broadcast arrived
     * is picked up.
     */
    private void setColors(){
        int fontColor = ColorDataHolder.getInstance(activity).fontColor;

        // SRC_ATOP tints the button's existing background drawable and keeps its shape.
        createQuestionSend.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);
        activityContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        questionEdt.setHintTextColor(ColorDataHolder.lighter(fontColor, 0.6f));
        questionEdt.setTextColor(fontColor);

        description.setTextColor(fontColor);

        // Set color settings navigation bar
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        Utils.setColorStatusBarPrimaryColor(activity);
    }

}
