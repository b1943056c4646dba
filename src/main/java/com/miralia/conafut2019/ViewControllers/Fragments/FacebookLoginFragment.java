/*
 * Shows a tinted Facebook button that runs the Facebook login flow and passes the resulting
 * Firebase credential to the host activity. onCreate checks that the activity implements
 * FacebookLoginHandler and initializes the Facebook SDK. onCreateView inflates the button, creates
 * the progress overlay and registers facebookLoginCallback with a new CallbackManager. A click
 * shows the overlay and starts a login that asks for email and public_profile read permissions.
 * The login screen's result arrives in onActivityResult, which forwards it to the CallbackManager
 * so the callback runs: success turns the Facebook access token into a Firebase credential, while
 * cancel and error only hide the overlay and log.
 */
package com.miralia.conafut2019.ViewControllers.Fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 */
public class FacebookLoginFragment extends Fragment {

    private static final String TAG = FacebookLoginFragment.class.getSimpleName();
    private LinearLayout facebookBtn;
    /**
     * Created in onCreateView; onActivityResult forwards every result to it, so the view must have
     * been created before a login result comes back.
     */
    private CallbackManager facebookCallbackManager;
    private LoginManager facebookLoginManager;
    /**
     * The host activity, cast in onCreate; it receives the credential after a successful login.
     */
    private FacebookLoginHandler handler;

    private ImageView facebookImage;
    /**
     * Shown when login starts and dismissed on cancel, on error, or through
     * handleFacebookAccessToken on success.
     */
    private KProgressHUD loading;

    public FacebookLoginFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws before the cast below, so a host without the interface fails with this message
        // rather than a ClassCastException.
        if(!(getActivity() instanceof FacebookLoginHandler)) {
            throw new IllegalArgumentException("Activity must implement FacebookLoginHandler interface");
        }

        handler = (FacebookLoginHandler) getActivity();
        // Runs before onCreateView, which uses LoginManager and CallbackManager.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        facebookBtn = (LinearLayout) inflater.inflate(
            R.layout.fragment_facebook_login, container, false
        );

        facebookImage = facebookBtn.findViewById(R.id.login_facebook_button);

        loading = KProgressHUD.create(getActivity())
                .setDimAmount(.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        facebookLoginManager = LoginManager.getInstance();
        facebookCallbackManager = CallbackManager.Factory.create();
        // Login results reach facebookLoginCallback only through this CallbackManager, which
        // onActivityResult feeds.
        facebookLoginManager.registerCallback(facebookCallbackManager, facebookLoginCallback);

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithFacebook();
            }
        });

        // The icon is tinted with the Facebook color over a white background, and the whole button
        // gets a shade of that color from ColorDataHolder.darker with factor .9.
        int fbColor = ContextCompat.getColor(getActivity(), R.color.facebookColor);
        facebookImage.setColorFilter(fbColor, PorterDuff.Mode.SRC_ATOP);
        facebookImage.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        facebookBtn.getBackground().setColorFilter(
            ColorDataHolder.darker(fbColor, .9f),
            PorterDuff.Mode.SRC_ATOP
        );

        return facebookBtn;
    }

    /**
     * A field initializer, so the callback already exists when onCreateView registers it.
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "facebook:onSuccess:" + loginResult);
            handleFacebookAccessToken(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            loading.dismiss();
            Log.d(TAG, "facebook:onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            loading.dismiss();
            Log.d(TAG, "facebook:onError", error);
        }

    };

    private void signInWithFacebook() {
        loading.show();
        // Passing the fragment makes the login screen's result return to this fragment's
        // onActivityResult.
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));

    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        // Only the token string goes into the Firebase credential; the overlay is hidden before
        // the host handles it.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        loading.dismiss();
        handler.handleFacebookAuth(credential);
    }

    /**
     * Contract the host activity must implement; onCreate enforces it.
     */
    public interface FacebookLoginHandler {
        void handleFacebookAuth(AuthCredential credential);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the Facebook callback never runs and the overlay stays on screen.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent each time the fragment resumes, with the class's simple name as the screen name.
        FBAnalytics.sendScreenEvent(this.getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", this.getClass().getSimpleName());
    }
}
