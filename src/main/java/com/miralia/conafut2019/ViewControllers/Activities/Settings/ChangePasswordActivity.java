/*
 * Lets a signed-in user change their password. A tap on the button checks the three fields and
 * shows a spinner. It then signs in again with the current user's email and the old password, and
 * only if that succeeds calls updatePassword. Each outcome is reported in a dialog, and OK on the
 * success dialog closes the screen. Colours come from ColorDataHolder through setColors, which
 * runs in onCreate and again on each "INTENT_COLOR_CHANGE" broadcast received between onResume and
 * onPause.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DialogUtils;
import com.miralia.conafut2019.Utils.FieldValidator;
import com.miralia.conafut2019.Utils.Utils;

public class ChangePasswordActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView toolbarTitle;

    /**
     * Holds this, so the anonymous listeners below can pass the Activity without writing
     * ChangePasswordActivity.this.
     */
    Activity activity = this;

    TextView changePasswordBtn;
    FirebaseAuth auth;
    /**
     * One HUD is built in onCreate and reused. It is shown before the sign-in call and dismissed
     * exactly once per attempt: in the sign-in failure branch, or after updatePassword completes.
     */
    KProgressHUD loading;

    EditText newPassword;
    EditText newPasswordConfirm;
    EditText oldPassword;
    RelativeLayout activityContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // getViews must run first, because setColors and setSupportActionBar dereference the view
        // fields it fills; swapping the order would throw a NullPointerException.
        getViews();
        setColors();

        setSupportActionBar(toolbar);
        // The built-in title is hidden, and the separate toolbarTitle TextView is cleared below,
        // so the toolbar shows only the up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow is tinted with introFontColor. setColors sets the navigation icon again
        // with the same colour, so a later colour broadcast retints it.
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this,R.drawable.ic_arrow_back,
                ColorDataHolder.getInstance(activity).introFontColor));

        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
        toolbarTitle.setText("");

        // A dim amount of 0.5f darkens the screen behind the spinner by half while the network
        // calls run.
        loading = KProgressHUD.create(activity)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        auth = FirebaseAuth.getInstance();

        // A tap anywhere on the background container hides the soft keyboard opened by the
        // password fields.
        activityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(view,activity);
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network call is made unless all three checks pass. Because && short-circuits,
                // each check runs only after the one before it has returned true. An empty old
                // password never reaches the sign-in call, which refuses empty strings.
                if (FieldValidator.passwordInput(activity, oldPassword) && FieldValidator.passwordInput(activity, newPassword) && FieldValidator.confirmPassword(activity,
                        newPassword, newPasswordConfirm)) {

                    // The spinner appears only after validation passes, so a rejected field never
                    // leaves it on screen.
                    loading.show();
                    // Re-authenticate with the old password before updating it
                    auth.signInWithEmailAndPassword(auth.getCurrentUser().getEmail(),
                            oldPassword.getText().toString()).addOnCompleteListener(
                            new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // A failed sign-in shows the app's own authError string rather
                                    // than the exception text, and no password update is
                                    // attempted.
                                    if (task.isSuccessful()) {
                                        // The password is taken, trimmed, from the confirmation
                                        // field. It is read when the sign-in completes, not when the
                                        // button was tapped.
                                        auth.getCurrentUser().updatePassword(newPasswordConfirm.getText().toString().trim()).addOnCompleteListener(
                                                new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // Dismissed before either dialog, whatever the
                                                        // update result, so the spinner never covers the
                                                        // dialog.
                                                        loading.dismiss();
                                                        if (task.isSuccessful()) {
                                                            DialogUtils.show(activity,
                                                                    R.string.changePasswordSuccess, new DialogUtils.DialogCallback() {
                                                                        @Override
                                                                        public void onClickOk() {
                                                                            // The screen closes only after the user acknowledges
                                                                            // success. Back at the settings screen, the fields
                                                                            // are gone.
                                                                            activity.finish();
                                                                        }
                                                                    });
                                                        } else {
                                                            // A failed update shows the message of the update
                                                            // task's exception, not the sign-in task's.
                                                            DialogUtils.showFromFirebase(activity, task.getException().getMessage(), null);
                                                        }
                                                    }
                                                }
                                        );
                                    } else {
                                        loading.dismiss();
                                        DialogUtils.showFromFirebase(activity, getResources().getString(R.string.authError), null);
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Returning true marks the tap as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause keeps the two calls paired. Unregistering
        // a receiver that was never registered throws IllegalArgumentException, and colour changes
        // apply only while the screen is in the foreground.
        registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Built when the activity is constructed, so it exists before the first onResume registers it.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setColors();
        }
    };

    private void getViews(){
        changePasswordBtn = (TextView)findViewById(R.id.changePasswordBtn);
        activityContainer = (RelativeLayout)findViewById(R.id.activityChangePassword);
        newPasswordConfirm = (EditText)findViewById(R.id.changePasswordNewPasswordConfirm);
        newPassword = (EditText)findViewById(R.id.changePasswordNewPassword);
        oldPassword = (EditText)findViewById(R.id.changePasswordOldPassword);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setColors(){
        // fontColor is read once and reused for the text and hint colours of all three password
        // fields.
        int fontColor = ColorDataHolder.getInstance(activity).fontColor;

        // SRC_ATOP paints the accent colour only over the background drawable's opaque pixels, so
        // the button keeps its shape and corners.
        changePasswordBtn.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).
                accentColor,PorterDuff.Mode.SRC_ATOP);
        changePasswordBtn.setTextColor(ColorDataHolder.getInstance(activity).buttonFontColor);
        activityContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).
                backgroundColor);
        // All three fields use the same lighter(fontColor, 0.6f) hint colour, so their hints match
        // one another.
        newPasswordConfirm.setHintTextColor(ColorDataHolder.lighter(fontColor, 0.6f));
        newPasswordConfirm.setTextColor(fontColor);
        newPassword.setHintTextColor(ColorDataHolder.lighter(fontColor, 0.6f));
        newPassword.setTextColor(fontColor);
        oldPassword.setHintTextColor(ColorDataHolder.lighter(fontColor, 0.6f));
        oldPassword.setTextColor(fontColor);

        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back,
                ColorDataHolder.getInstance(activity).introFontColor));
        // The status bar colour is derived from backgroundColor, the same value used for the
        // toolbar and container, so all three change together on a broadcast.
        Utils.setColorStatusDarkerColor(activity,
                ColorDataHolder.getInstance(activity).backgroundColor);
    }
}
