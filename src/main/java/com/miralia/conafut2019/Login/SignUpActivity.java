/*
 * Runs the account-creation screen: email and password sign-up, plus Facebook or Google sign-in
 * through Firebase Authentication, ending in either a detail-completion screen or the main tabs.
 * On the email path, doSignUp validates the fields and asks Firebase which providers already hold
 * the address; only when none do are the email and password passed on to SignUpDetailActivity. On
 * the social path, the login fragments hand an AuthCredential to the two handlers, which sign in;
 * on success onAuthSucess builds a ModelUser, lets UserManager fill in role and company, then
 * reads the user's database record to choose the next screen. One progress HUD is shared by these
 * asynchronous steps, and a broadcast receiver reapplies theme colors while the screen is resumed.
 */
package com.miralia.conafut2019.Login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ProviderQueryResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Managers.UserManager;
import com.miralia.conafut2019.Models.ModelUser;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.TabsMainActivity;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DialogUtils;
import com.miralia.conafut2019.Utils.FieldValidator;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;
import com.miralia.conafut2019.ViewControllers.Fragments.FacebookLoginFragment;
import com.miralia.conafut2019.ViewControllers.Fragments.GoogleLoginFragment;

public class SignUpActivity extends BaseActivity implements FacebookLoginFragment.FacebookLoginHandler,
    GoogleLoginFragment.GoogleLoginHandler {

  /**
   * Reference to the activity for use inside the anonymous listeners below, where `this` would
   * mean the listener itself.
   */
  Activity activity = this;
  /**
   * Its data listener is replaced on each successful social sign-in in onAuthSucess.
   */
  UserManager userManager = new UserManager();

  public static final String TAG = "SignUpActivity";

  private FirebaseAuth mAuth;

  /**
   * Shown before each asynchronous Firebase call and dismissed in that call's completion
   * callbacks; it is built in onCreate, so no handler may run before onCreate.
   */
  private KProgressHUD loading;

  // [BEGIN] view declaration
  RelativeLayout activityContainer;
  EditText email;
  EditText password;
  EditText confirmPassword;
  CheckBox termsCheckbox;
  TextView signUp;
  TextView terms;
  Toolbar toolbar;
  TextView toolbarTitle;
  TextView signUpText;
  TextView signUpWith;
  TextView signinTitle;
  // [END] view declaration


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_up);

    mAuth = FirebaseAuth.getInstance();

    // Dims the screen behind the spinner by half; the spinner is indeterminate because none of the
    // calls report progress.
    loading = KProgressHUD
        .create(this)
        .setDimAmount(0.5f)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

    // Initialize views
    getViews();

    // Change primary and secundary color
    setColors();

    signUp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSignUp();
      }
    });

    terms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the terms page in whatever app handles ACTION_VIEW for a web address.
        Uri webpage = Uri.parse("http://www.eventhost.example/termos-de-uso.html");
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
        activity.startActivity(webIntent);
      }
    });

    // Only the key-down of Enter starts sign-up, so the matching key-up does not submit a second
    // time; returning true consumes it, while other keys return false so typing still works.
    confirmPassword.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
          doSignUp();
          return true;
        }
        return false;
      }
    });

    // Tapping the background outside the fields closes the soft keyboard.
    activityContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.hideKeyboard(v, activity);
      }
    });

    // Toolbar setup
    setSupportActionBar(toolbar);
    // getSupportActionBar is only non-null after setSupportActionBar above; the built-in title is
    // hidden because toolbarTitle shows the text instead.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).introFontColor));
    toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);

    toolbar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.hideKeyboard(v, activity);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is the up arrow enabled in onCreate; it closes this screen instead of using
    // default navigation.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void handleFacebookAuth(AuthCredential credential) {
    // Both social handlers share onFirebaseSignInListener; the HUD shown here is dismissed either
    // in its failure branch or later in the database callbacks inside onAuthSucess.
    loading.show();
    // Firebase sign in with Facebook
    mAuth.signInWithCredential(credential)
        .addOnCompleteListener(this, onFirebaseSignInListener);
  }

  @Override
  public void handleGoogleAuth(AuthCredential credential) {
    loading.show();
    // Firebase sign in with Google
    mAuth.signInWithCredential(credential)
        .addOnCompleteListener(this, onFirebaseSignInListener);
  }

  /**
   * On success the HUD is left up and the user goes to onAuthSucess; on failure the HUD is
   * dismissed and the Firebase message is shown, and pressing OK closes this screen and signs out.
   */
  private OnCompleteListener<AuthResult> onFirebaseSignInListener = new OnCompleteListener<AuthResult>() {
    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
      Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
      if (task.isSuccessful()) {
        onAuthSucess(task.getResult().getUser());
      } else {
        loading.dismiss();
        DialogUtils.showFromFirebase(activity, task.getException().getMessage(), new DialogUtils.DialogCallback() {
          @Override
          public void onClickOk() {
            activity.finish();
            mAuth.signOut();
          }
        });
      }
    }
  };

  /**
   * Builds the profile from the Firebase user, registers the UserManager listener, then calls
   * setWork, so the listener is already in place when UserManager reports the data for dbUser.
   */
  private void onAuthSucess(final FirebaseUser firebaseUser) {
    final ModelUser dbUser = new ModelUser();
    dbUser.name = firebaseUser.getDisplayName();
    dbUser.email = firebaseUser.getEmail();
    // Photo URL may be null, in which case imageUrl is left unset.
    if (firebaseUser.getPhotoUrl() != null) dbUser.imageUrl = firebaseUser.getPhotoUrl().toString();


    userManager.setOnDataRetrieveListener(
        new UserManager.OnDataRetrieveListener() {
          @Override
          public void onDataRetrieve(ModelUser data) {
            dbUser.role = data.role;
            dbUser.company = data.company;
            // The users record is keyed by the uid of the first entry in getProviderData, and is
            // read once rather than watched.
            FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child(firebaseUser.getProviderData().get(0).getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(DataSnapshot dataSnapshot) {
                // The HUD shown by the social handlers stays up through the UserManager step and
                // is dismissed here, or in onCancelled when the read is refused.
                loading.dismiss();
                // A missing record, or one FieldValidator judges incomplete, opens the detail
                // screen with dbUser as the signUpUser extra and keeps this screen underneath; a
                // complete record logs the login event, opens the main tabs and finishes this
                // screen so Back does not return to it.
                if (dataSnapshot.getValue() == null || !FieldValidator.isSignUpComplete(dataSnapshot)) {
                  // Start Sign Up Detail to finish sign up
                  Intent nextScreen = new Intent(activity, SignUpDetailActivity.class);
                  nextScreen.putExtra("signUpUser", dbUser);
                  startActivity(nextScreen);
                } else {
                  FBAnalytics.sendLoginEvent(activity);
                  // Go to main activity
                  Intent it = new Intent(activity, TabsMainActivity.class);
                  startActivity(it);
                  finish();
                }
              }

              @Override
              public void onCancelled(DatabaseError databaseError) {
                loading.dismiss();
                DialogUtils.showFromFirebase(activity, databaseError.toException().getMessage(), null);
              }
            });
          }
        }
    );
    userManager.setWork(dbUser);
  }

  /**
   * The && chain short-circuits: requiredFields runs first and flags every empty field, and each
   * later check runs only if the earlier ones passed. Example: email filled but password blank
   * makes requiredFields false, so no format check runs and no HUD appears.
   */
  public void doSignUp() {
    // If all validation pass
    if (requiredFields()
        && FieldValidator.emailInput(activity, email)
        && FieldValidator.passwordInput(activity, password)
        && FieldValidator.confirmPassword(activity, password, confirmPassword)
        && FieldValidator.termsCheckBox(activity, termsCheckbox.isChecked())) {
      loading.show();
      mAuth.fetchProvidersForEmail(email.getText().toString().trim())
          .addOnCompleteListener(activity, onFirebaseFetchEmailListener);
    }
  }

  // Verifica se a string é vazia
  public boolean requiredFields() {
    // All three fields are checked without returning early so every empty one gets its error at
    // once; trimming makes whitespace-only input count as empty, e.g. three spaces trim to length
    // 0.
    boolean isValid = true;
    if (email.getText().toString().trim().length() == 0) {
      email.setError(getResources().getString(R.string.required_field));
      isValid = false;
    }
    if (password.getText().toString().trim().length() == 0) {
      password.setError(getResources().getString(R.string.required_field));
      isValid = false;
    }
    if (confirmPassword.getText().toString().trim().length() == 0) {
      confirmPassword.setError(getResources().getString(R.string.required_field));
      isValid = false;
    }
    return isValid;
  }

  /**
   * An empty provider list means no account uses the address, so the trimmed email and password go
   * to the detail screen; a non-empty list or a failed lookup both take the dialog branch, whose
   * OK signs out.
   */
  private OnCompleteListener<ProviderQueryResult> onFirebaseFetchEmailListener = new OnCompleteListener<ProviderQueryResult>() {
    @Override
    public void onComplete(@NonNull Task<ProviderQueryResult> task) {
      Log.d(TAG, "fetchEmail:onComplete:" + task.isSuccessful());
      loading.dismiss();
      if (task.isSuccessful() && task.getResult().getProviders().size() == 0) {
        // Start Sign Up Detail to finish sign up
        Intent nextScreen = new Intent(activity, SignUpDetailActivity.class);
        nextScreen.putExtra("signUpEmail", email.getText().toString().trim());
        nextScreen.putExtra("signUpPassword", password.getText().toString().trim());
        startActivity(nextScreen);
      } else {
        DialogUtils.show(activity, R.string.authExist, new DialogUtils.DialogCallback() {
          @Override
          public void onClickOk() {
            mAuth.signOut();
          }
        });
      }
    }
  };

  /**
   * Must run after setContentView, since findViewById searches the inflated layout; every field
   * here is null until it runs, and setColors and the listeners in onCreate depend on them.
   */
  private void getViews() {
    activityContainer = (RelativeLayout) findViewById(R.id.activity_sign_up);
    email = (EditText) findViewById(R.id.signUpEmail);
    password = (EditText) findViewById(R.id.signUpPassword);
    confirmPassword = (EditText) findViewById(R.id.signUpConfirmPassword);
    termsCheckbox = (CheckBox) findViewById(R.id.signUpCheckBox);
    signUp = (TextView) findViewById(R.id.signUpBtn);
    terms = (TextView) findViewById(R.id.signUpTerms);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    signUpText = (TextView) findViewById(R.id.signUpText);
    signUpWith = (TextView) findViewById(R.id.signUpWith);
    signinTitle = (TextView) findViewById(R.id.signinTitle);
  }

  /**
   * Reads ColorDataHolder on each call, so a color-change broadcast applies whatever values it
   * holds at that moment; the sign-up background gets the accent color through an SRC_ATOP filter
   * on its drawable.
   */
  private void setColors() {
    int fontColor = ColorDataHolder.getInstance(activity).introFontColor;
    Utils.setColorStatusDarkerColor(activity, ColorDataHolder.getInstance(activity).introBackgroundColor);
    activityContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).introBackgroundColor);
    signUp.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);
    toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).introBackgroundColor);
    toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).introFontColor);
    toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).introFontColor));
    signUpText.setTextColor(fontColor);
    signUpWith.setTextColor(fontColor);
    terms.setTextColor(fontColor);
    signinTitle.setTextColor(fontColor);

    // setBackgroundTintList needs API 21, so older devices keep the checkbox's default tint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // First entry matches the unchecked state (the minus sign means the state is absent), second
      // the checked state; both map to fontColor, so the tint stays the same when toggled.
      int[][] states = new int[][]{
          new int[]{-android.R.attr.state_checked},
          new int[]{android.R.attr.state_checked}
      };

      int[] colors = new int[]{
          fontColor,
          fontColor
      };

      termsCheckbox.setBackgroundTintList(new ColorStateList(states, colors));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered on each resume, so an INTENT_COLOR_CHANGE broadcast reapplies the theme colors
    // while the screen is in front.
    registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume so the receiver is active only while the screen is
    // in front; unregistering a receiver that is not registered throws IllegalArgumentException.
    unregisterReceiver(colorChange);
  }

  /**
   * Registered without a handler, so onReceive runs on the main thread, where setColors may touch
   * the views.
   */
  private BroadcastReceiver colorChange = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      setColors();
    }
  };

}
