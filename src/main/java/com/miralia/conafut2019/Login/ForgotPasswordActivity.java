/*
 * Lets a user ask Firebase Authentication to send a password-reset email. Tapping the button or
 * pressing Enter in the email field runs resetPassword, which checks that the field is not blank
 * and then that it is a valid address before calling Firebase with a progress spinner shown. On
 * success a dialog is shown and the screen closes when the user confirms; on failure the Firebase
 * error message is shown and the screen stays open. Colors come from ColorDataHolder at creation
 * and are reapplied when an "INTENT_COLOR_CHANGE" broadcast arrives while the screen is resumed.
 */
package com.miralia.conafut2019.Login;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DialogUtils;
import com.miralia.conafut2019.Utils.FieldValidator;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    Utils.setColorStatusDarkerColor(activity, ColorDataHolder.getInstance(activity).introBackgroundColor);

    // The spinner is created once here, shown by resetPassword, and dismissed in the completion
    // callback.
    loading = KProgressHUD.create(activity).setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

    container = findViewById(R.id.forgotPasswordContainer);
    container.setBackgroundColor(ColorDataHolder.getInstance(activity).introBackgroundColor);

    auth = FirebaseAuth.getInstance();

    title = findViewById(R.id.forgotPasswordTitle);
    title.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
    subTitle = findViewById(R.id.forgotPasswordSubTitle);
    subTitle.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
    email = findViewById(R.id.forgotPasswordEmail);
    forgotBtn = findViewById(R.id.forgotPasswordBtn);

    forgotBtn.setTextColor(ColorDataHolder.getInstance(activity).buttonFontColor);
    // SRC_ATOP tints the button's existing background shape with the accent color instead of
    // replacing the drawable.
    forgotBtn.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);

    forgotBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetPassword();
      }
    });

    email.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one Enter press sends one request instead of a second
        // one on key up; returning true consumes the key so no newline is added.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
           (keyCode == KeyEvent.KEYCODE_ENTER)) {
          resetPassword();
          return true;
        }
        return false;
      }
    });

    // Tapping the empty background, or the toolbar below, dismisses the soft keyboard.
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.hideKeyboard(v,activity);
      }
    });

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // The back arrow is tinted with the intro font color so it stays visible on the intro
    // background; pressing it arrives in onOptionsItemSelected as android.R.id.home.
    getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).introFontColor));
    toolbar.setBackgroundColor(ColorDataHolder.getInstance(this).introBackgroundColor);
    toolbar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.hideKeyboard(v,activity);
      }
    });

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Closes this screen and returns to the one that opened it.
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void resetPassword() {
    // The blank check runs first, so an empty field gets the required-field error and the format
    // check is skipped.
    if (requiredFields()) {
      if (FieldValidator.emailInput(activity, email)) {

       loading.show();

        // The address is sent as typed, without trimming; trimming is used only for the blank
        // check.
        auth.sendPasswordResetEmail(email.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                  @Override
                  public void onComplete(@NonNull Task<Void> task) {

                      // Dismissed before either outcome is handled so the spinner never stays over
                      // the result dialog.
                      loading.dismiss();

                      if (task.isSuccessful()) {
                        DialogUtils.show(activity, R.string.resetPasswordSuccess, new DialogUtils.DialogCallback() {
                          @Override
                          public void onClickOk() {
                            // The screen closes only after the user confirms the success dialog,
                            // not when the email is sent.
                            activity.finish();
                          }
                        });

                      } else {

                        DialogUtils.showFromFirebase(activity, task.getException().getMessage(), null);

                      }

                    }

                });
      }
    }

  }

  public boolean requiredFields() {
    boolean valid = true;

    // Whitespace counts as empty: for example "   " trims to length 0, so the error is set on the
    // field and false is returned.
    if (email.getText().toString().trim().length() == 0) {
      email.setError(getResources().getString(R.string.required_field));
      valid = false;
    }

    return valid;
  }

  FirebaseAuth auth;
  EditText email;
  TextView forgotBtn;
  TextView title;
  TextView subTitle;

  KProgressHUD loading;

  RelativeLayout container;
  Toolbar toolbar;

  /**
   * Initialized with the instance itself so the anonymous listeners and the receiver can use the
   * Activity without writing an outer-class reference.
   */
  Activity activity = this;

  @Override
  public void onResume() {
    super.onResume();
    // The receiver is registered here and unregistered in onPause.
    registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Must match the registration in onResume; the receiver is registered only while the screen is
    // in the foreground.
    unregisterReceiver(colorChange);
  }

  /**
   * Reapplies every themed color when the broadcast arrives, including the email text and hint
   * colors, which onCreate leaves at their layout values.
   */
  private BroadcastReceiver colorChange = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      container.setBackgroundColor(ColorDataHolder.getInstance(activity).introBackgroundColor);
      email.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
      email.setHintTextColor(ColorDataHolder.getInstance(activity).introFontColor);
      title.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
      subTitle.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
      forgotBtn.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);
      toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).introBackgroundColor);
      toolbar.setNavigationIcon(Utils.changeDrawableColor(activity, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).introFontColor));
      Utils.setColorStatusDarkerColor(activity, ColorDataHolder.getInstance(activity).introBackgroundColor);

    }
  };

}
