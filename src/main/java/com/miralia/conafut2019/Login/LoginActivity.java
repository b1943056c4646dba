/*
 * Signs a user in through Firebase Auth, either with email and password or with Facebook or Google
 * credentials handed in by the login fragments through the two handler interfaces, and then routes
 * the user by their database record. All three paths show the same progress HUD and end in one
 * shared completion listener. On success, that listener subscribes to the "news" topic and calls
 * onAuthSuccess, which asks UserManager for role and company and then reads the user's record
 * under "users". A complete record opens TabsMainActivity, and an incomplete one opens
 * SignUpDetailActivity with the partly filled user. A broadcast receiver, registered only between
 * onResume and onPause, recolors the screen from ColorDataHolder.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Managers.UserManager;
import com.miralia.conafut2019.Models.ModelUser;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.TabsMainActivity;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DialogUtils;
import com.miralia.conafut2019.Utils.FieldValidator;
import com.miralia.conafut2019.Utils.ImageLoaderAS;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.BaseActivity;
import com.miralia.conafut2019.ViewControllers.Fragments.FacebookLoginFragment;
import com.miralia.conafut2019.ViewControllers.Fragments.GoogleLoginFragment;

public class LoginActivity extends BaseActivity implements FacebookLoginFragment.FacebookLoginHandler,GoogleLoginFragment.GoogleLoginHandler {


    private ImageView loginLogo;
    private TextView loginBtn;
    private EditText email,password;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Holds this activity so that the anonymous listeners below can pass it where a Context or
     * Activity is needed, since inside them this refers to the listener.
     */
    Activity activity = this;
    public static final String TAG = "LoginActivity";
    private RelativeLayout activityContainer;
    private TextView signUp, forgotPassword,loginEnterWith,signUpText;

    /**
     * One HUD is shared by every sign-in path: it is shown before each sign-in call and dismissed
     * either on failure or once the database read in onAuthSuccess finishes, so it stays up
     * through the whole chain on success.
     */
    private KProgressHUD loading;
    private LinearLayout logoBar;
    private UserManager userManager;

    /**
     * Used by the login button; the Enter key on the password field calls doLogin directly, so
     * both routes share the same validation.
     */
    private View.OnClickListener loginAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLogin();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.setColorStatusBarPrimaryColor(activity);

        // Built once here with a 0.5 dim amount and reused for every show and dismiss below.
        loading = KProgressHUD.create(this)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        activityContainer = (RelativeLayout) findViewById(R.id.activity_login);
        loginLogo = (ImageView) findViewById(R.id.loginLogo);
        ImageLoaderAS.getInstance(activity);


        Utils.setColorStatusDarkerColor(this,ColorDataHolder.getInstance(activity).introBackgroundColor);

        mAuth = FirebaseAuth.getInstance();
        // Registered in onStart and removed in onStop; its callback does nothing, so auth state
        // changes take no action on this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            }
        };

        loginBtn = (TextView) findViewById(R.id.loginBtn);
        signUp = (TextView) findViewById(R.id.LoginSignUpBtn);
        forgotPassword = (TextView) findViewById(R.id.loginForgotPassword);
        email = (EditText) findViewById(R.id.loginEmail);
        password = (EditText) findViewById(R.id.loginPassword);

        loginEnterWith = (TextView) findViewById(R.id.loginEnterWith);
        signUpText =(TextView) findViewById(R.id.loginSignUpText);

        logoBar = (LinearLayout) findViewById(R.id.loginLogoBarra);

        loginBtn.setOnClickListener(loginAction);
        int iFontColor = ColorDataHolder.getInstance(activity).introFontColor;
        forgotPassword.setTextColor(iFontColor);
        loginEnterWith.setTextColor(iFontColor);
        signUpText.setTextColor(iFontColor);
        signUp.setTextColor(iFontColor);
        // SRC_ATOP tints only the opaque pixels of the button's background drawable, so the accent
        // color follows the drawable's own shape.
        loginBtn.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                                        startActivity(intent);
                                    }
                                }
        );

        activityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v, LoginActivity.this);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        userManager = new UserManager();

        // A session that is still signed in skips the form: the user record is read once, and if
        // sign-up is complete the user goes to the main tabs and finish() drops this screen from
        // the back stack; otherwise the session is signed out so the form must be used. If the
        // read is cancelled, nothing happens and the form stays.
        if(mAuth.getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference("users/"+mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null && FieldValidator.isSignUpComplete(dataSnapshot)) { //Check if user have complete signup
                        FirebaseMessaging.getInstance().subscribeToTopic("news");
                        FBAnalytics.sendLoginEvent(activity);
                        Intent intent = new Intent(activity, TabsMainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        mAuth.signOut();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // Only the ACTION_DOWN of Enter is consumed, so one press triggers one doLogin; every
        // other key and the Enter key-up return false and reach the EditText as usual.
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                    if(keyCode==KeyEvent.KEYCODE_ENTER){
                        doLogin();
                        return true;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Builds the user to save from the provider profile; the photo URL is copied only when one
     * exists, so imageUrl may stay unset.
     */
    private void onAuthSuccess(final FirebaseUser firebaseUser) {
        final ModelUser dbUser = new ModelUser();
        dbUser.name = firebaseUser.getDisplayName();
        dbUser.email = firebaseUser.getEmail();
        if(firebaseUser.getPhotoUrl() != null)
            dbUser.imageUrl= firebaseUser.getPhotoUrl().toString();

        // The listener is set before setWork(dbUser) is called; it copies role and company from
        // the user it receives into dbUser before the record lookup.
        userManager.setOnDataRetrieveListener(new UserManager.OnDataRetrieveListener() {
            @Override
            public void onDataRetrieve(ModelUser retrievedUser) {

                dbUser.role = retrievedUser.role;
                dbUser.company = retrievedUser.company;
                // The record is looked up under the uid of the first provider-data entry of the
                // signed-in user.
                FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getProviderData().get(0).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Dismissed in both branches here, ending the spinner that was started
                        // before sign-in.
                        loading.dismiss();
                        if(dataSnapshot.getValue() != null && FieldValidator.isSignUpComplete(dataSnapshot)){
                            FBAnalytics.sendLoginEvent(activity);
                            Intent intent = new Intent(activity, TabsMainActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            // Registro incompleto: continuar con los datos del usuario
                            Intent intent = new Intent(activity,SignUpDetailActivity.class);
                            // finish() is not called on this branch, so going back from the
                            // sign-up details returns to this login form; dbUser is passed under
                            // the key "signUpUser".
                            intent.putExtra("signUpUser", dbUser);
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        loading.dismiss();
                        DialogUtils.showFromFirebase(activity, databaseError.toException().getMessage(), null);
                    }
                });

            }
        });

        userManager.setWork(dbUser);

    }

    /**
     * Re-reads every color from the ColorDataHolder instance on each broadcast, so the screen
     * always matches its current values; hint colors are the font color passed through
     * lighter(fontColor, 0.6f).
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int fontColor = ColorDataHolder.getInstance(activity).introFontColor;
            activityContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).introBackgroundColor);

            loginBtn.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);
            loginBtn.setTextColor(ColorDataHolder.getInstance(activity).buttonFontColor);

            email.setTextColor(fontColor);
            password.setTextColor(fontColor);

            email.setHintTextColor(ColorDataHolder.lighter(fontColor, 0.6f));
            password.setHintTextColor(ColorDataHolder.lighter(fontColor, 0.6f));

            forgotPassword.setTextColor(fontColor);
            loginEnterWith.setTextColor(fontColor);
            signUpText.setTextColor(fontColor);
            signUp.setTextColor(fontColor);

                // Cambio de color en status bar
                Utils.setColorStatusDarkerColor(activity,ColorDataHolder.getInstance(activity).introBackgroundColor);

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so color broadcasts with the action
        // "INTENT_COLOR_CHANGE" are handled only while this screen is in the foreground.
        registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
    }
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(colorChange);
    }
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener added in onStart so it is held only while the activity is started.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Método que recibe las credenciales de Facebook e inicia sesión en Firebase
     * @param credentials credenciales de Facebook
     */
    @Override
    public void handleFacebookAuth(AuthCredential credentials) {
        // Shows the HUD first; passing this activity to addOnCompleteListener ties the callback to
        // the activity's lifecycle, and the result goes to the same listener as email sign-in.
        loading.show();
        mAuth.signInWithCredential(credentials).addOnCompleteListener(this, onFirebaseSignInListener);
    }

    /**
     * Metodo que recibe las credenciales de Google e inicia sesión en Firebase
     * @param credentials credenciales de Google
     */
    @Override
    public void handleGoogleAuth(AuthCredential credentials) {
        // Same flow as the Facebook path; only the credential's provider differs.
        loading.show();
        mAuth.signInWithCredential(credentials).addOnCompleteListener(this, onFirebaseSignInListener);
    }



    /**
     * Método que se encarga de iniciar el proceso de verificación
     * de datos de entrada para la autenticación de Firebase
     */
    public void doLogin(){
        if (!requiredFields()) {

        }else if (!(FieldValidator.emailInput(activity,email)) || !(FieldValidator.passwordInput(activity,password))) {

        } else{
            loading.show();
            mAuth.signInWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString().trim())
                    .addOnCompleteListener(this, onFirebaseSignInListener);
        }
    }

    /**
     * Listener que se activa al terminar el inicio de sesión en Firebase
     * (Email y Password, Facebook o Google)
     */
    private OnCompleteListener<AuthResult> onFirebaseSignInListener = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            // The log tag says signInWithEmail, but the same listener also serves the Facebook and
            // Google paths.
            Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
            if(!task.isSuccessful()){
                loading.dismiss();
                Log.w(TAG, "signInWithEmail:failed", task.getException());
                // Shows Firebase's error message, and tapping OK clears only the password field so
                // the email stays for the next try.
                DialogUtils.showFromFirebase(activity, task.getException().getMessage(), new DialogUtils.DialogCallback() {
                    @Override public void onClickOk() {
                        password.setText("");
                    }
                });
            }else{
                // Subscription happens before the record is checked, so users later sent on to
                // sign-up details are subscribed as well.
                FirebaseMessaging.getInstance().subscribeToTopic("news");
                onAuthSuccess(task.getResult().getUser());
            }
        }
    };

    /**
     * Método de verificación de campos obligatorios en el formulario
     * Checa los campos Email y password
     * @return true si ambos campos tienen contenido
     */
    public boolean requiredFields() {
        // Both fields are checked without returning early, so both can show their error in one
        // pass. Input made only of whitespace counts as empty, because "   " trims to length 0.
        boolean valid = true;

        String emailText = email.getText().toString().trim();
        if (emailText.length() == 0) {
            email.setError(getResources().getString(R.string.required_field));
            valid = false;
        }

        String passwordText = password.getText().toString().trim();
        if (passwordText.length() == 0) {
            password.setError(getResources().getString(R.string.required_field));
            valid = false;
        }



        return valid;
    }

}
