/*
 * Shows a Google button that signs the user in with Google and passes a Firebase credential to the
 * host activity. onCreate checks that the activity implements GoogleLoginHandler. onCreateView
 * inflates the button, creates the progress overlay, and builds and connects a GoogleApiClient
 * that requests an ID token for the web client id plus the email. A click first tries a silent
 * sign-in. A cached result or a successful silent attempt goes straight to
 * handleGoogleSignInResult; otherwise the interactive sign-in screen starts, and its result
 * returns through onActivityResult under RC_SIGN_IN. On success the account's ID token becomes a
 * Firebase credential for the handler; on failure the overlay is only hidden.
 */
package com.miralia.conafut2019.ViewControllers.Fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class GoogleLoginFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = GoogleLoginFragment.class.getSimpleName();
    /**
     * Request code that lets onActivityResult pick out the interactive sign-in screen's result
     * from other results.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Rebuilt for each new view; while it is null, signInWithGoogle does nothing.
     */
    private GoogleApiClient mGoogleApiClient;
    private ImageView googleBtn;
    private GoogleLoginHandler handler;


    private KProgressHUD loading;

    public GoogleLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws before the cast below, so a host without the interface fails with this message
        // rather than a ClassCastException.
        if(!(getActivity() instanceof GoogleLoginHandler)) {
            throw new IllegalArgumentException("Activity must implement GoogleLoginHandler interface");
        }

        handler = (GoogleLoginHandler) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        googleBtn = (ImageView) inflater.inflate(
            R.layout.fragment_google_login, container, false
        );

        // Shown when a sign-in attempt starts and dismissed on failure or just before the
        // credential goes to the handler.
        loading = KProgressHUD.create(getActivity())
            .setDimAmount(.5f)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogle();
            }
        });

        // A new API client is built each time the view is created. The one built for an earlier
        // view is disconnected here, the last one in onDestroy.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        setUpGoogleAuth();
        googleBtn.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.googlePlusColor), PorterDuff.Mode.SRC_ATOP);

        return googleBtn;
    }

    /**
     * Builds the client with this fragment as its connection callback. The sign-in API is
     * configured to return an ID token, which firebaseAuthWithGoogle needs, and the email.
     */
    private void setUpGoogleAuth() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public void signInWithGoogle() {
        if (mGoogleApiClient != null) {
            loading.show();
            // silentSignIn reuses an earlier sign-in when it can. isDone is true when a result is
            // already available without waiting.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            if (opr.isDone()) {
                Log.d(TAG, "Got cached sign-in");
                // Reads the result directly, since isDone reported it ready.
                GoogleSignInResult result = opr.get();
                handleGoogleSignInResult(result);
            } else {
                // No cached sign-in: wait for the silent attempt and fall back to the
                // interactive sign-in screen if it fails.
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        if (googleSignInResult.isSuccess()) {
                            handleGoogleSignInResult(googleSignInResult);
                        } else {
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(signInIntent, RC_SIGN_IN);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to super. The interactive screen's result, success or not,
        // goes to handleGoogleSignInResult, which hides the overlay on failure.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleGoogleSignInResult:" + result.isSuccess());
        // A success with an account continues to Firebase; any other outcome ends the attempt with
        // the overlay hidden.
        if (result.isSuccess()) {
            // Signed in successfully, continue with Firebase authentication.
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.d(TAG, acct.getEmail() + " signed in with Google. Google id: " + acct.getId());
            firebaseAuthWithGoogle(acct);
        } else {
            // Sign-in failed.
            loading.dismiss();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // Only the ID token is used, with null as the access token. The overlay is hidden before
        // the host receives the credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        loading.dismiss();
        handler.handleGoogleAuth(credential);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no view was ever created, so there is nothing to disconnect.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connection events are only logged; signInWithGoogle does not wait for onConnected.
        Log.d(TAG,"on connected : " + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection faild : " + i);
    }

    /**
     * Contract the host activity must implement; onCreate enforces it.
     */
    public interface GoogleLoginHandler {
        void handleGoogleAuth(AuthCredential credential);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent each time the fragment resumes, with the class's simple name as the screen name.
        FBAnalytics.sendScreenEvent(this.getClass().getSimpleName(), getActivity());
        Log.d("SCREEN NAME", this.getClass().getSimpleName());
    }
}
