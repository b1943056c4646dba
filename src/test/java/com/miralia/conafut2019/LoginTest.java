/*
 * Covers the login screen's paths: e-mail and password, Facebook and Google sign-in, restoring an
 * existing session, and the failures of each. Most tests create a fresh account and may store a
 * users record whose role decides whether the profile is complete. They then drive the screen and
 * check which activity it starts and whether it finishes. An incomplete profile leads to
 * SignUpDetailActivity with login left open, while a complete one opens TabsMainActivity and
 * finishes login. Dialog and spinner checks read Robolectric's latest dialog, and awaitDialog()
 * polls for answers that come back on a background thread.
 */
package com.miralia.conafut2019;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.TestDatabase;
import com.miralia.conafut2019.Login.LoginActivity;
import com.miralia.conafut2019.Login.SignUpDetailActivity;
import com.miralia.conafut2019.Models.ModelUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTestCase {

    /**
     * Runs after each test and clears whatever the silent Google test stores through the same zzp
     * call chain, so one test's Google account does not carry into the next.
     */
    @After
    public void signOutOfGoogle() {
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
    }

    /**
     * Opens a fresh LoginActivity, types both fields and presses the login button, leaving the
     * caller to check the result.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.loginEmail, email);
        type(activity, R.id.loginPassword, password);
        click(activity.findViewById(R.id.loginBtn));
        return activity;
    }

    /** Signs the e-mail account in once to learn its uid, stores its record and signs out. */
    private static void storeUser(String uid, boolean complete) {
        // The caller's argument has already signed the account in to get its uid; an empty role
        // marks the profile as incomplete.
        db("users/" + uid).setValue(map("name", "Ana", "role", complete ? "Dev" : "", "company", "ACME"));
        // The sign-out must come before the screen opens, because a signed-in user is sent
        // straight on, as the session tests below show, and the form would never be used.
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    @Test
    public void emailLoginWithCompleteProfileOpensTabs() {
        String email = newAccount();
        storeUser(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").getResult().getUser().getUid(), true);

        LoginActivity activity = login(email, "secret1");

        assertStarted(TabsMainActivity.class, next(activity));
        assertTrue(activity.isFinishing());
        // The log tags show the side effects of a completed login: a subscription to the news
        // topic and an analytics login event.
        assertTrue(logged("FirebaseMessaging", "subscribeToTopic: news"));
        assertTrue(logged("FirebaseAnalytics", "login {"));
    }

    /**
     * Scans Robolectric's captured log for the tag and returns true at the first message that
     * starts with the given prefix, or false if none does.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    @Test
    public void emailLoginWithIncompleteProfileOpensSignUpDetail() {
        String email = newAccount();
        storeUser(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").getResult().getUser().getUid(), false);

        LoginActivity activity = login(email, "secret1");

        Intent intent = next(activity);
        assertStarted(SignUpDetailActivity.class, intent);
        ModelUser user = intent.getParcelableExtra("signUpUser");
        assertEquals(email, user.email);
        // Unlike the complete-profile path, login stays open behind the sign-up detail screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emailLoginChecksTheFormBeforeSending() {
        // An empty e-mail and a one-space password are both rejected as required, so the password
        // is trimmed before the check; no dialog opens and nobody is signed in.
        LoginActivity activity = login("", " ");
        String required = activity.getString(R.string.required_field);
        assertEquals(required, ((EditText) activity.findViewById(R.id.loginEmail)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.loginPassword)).getError());
        assertNull(dialog());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // An address without a domain suffix passes the required check and fails only the e-mail
        // format check, which reports through a dialog.
        type(activity, R.id.loginEmail, "ana@test");
        type(activity, R.id.loginPassword, "secret1");
        click(activity.findViewById(R.id.loginBtn));
        assertEquals(activity.getString(R.string.invalidEmail), dialog());
    }

    @Test
    public void wrongPasswordShowsAuthFailureAndClearsPassword() {
        String email = newAccount();
        LoginActivity activity = login(email, "wrong12");

        assertEquals("The password is wrong for this e-mail address.", dialog());
        // Dismissing the dialog clears the password field but keeps the typed e-mail.
        ok();
        assertEquals("", ((EditText) activity.findViewById(R.id.loginPassword)).getText().toString());
        assertEquals(email, ((EditText) activity.findViewById(R.id.loginEmail)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInUserWithCompleteProfileGoesStraightToTabs() {
        signIn("Ana");
        LoginActivity activity = open(LoginActivity.class);
        assertStarted(TabsMainActivity.class, started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInUserWithIncompleteProfileIsSignedOut() {
        // signIn(null) leaves the profile incomplete, so the screen signs the user out and stays
        // open instead of moving on.
        signIn(null);
        LoginActivity activity = open(LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookLoginSignsInToFirebase() {
        // The random suffix gives each run its own provider id, and the string passed on joins
        // that id and a display name with a bar.
        String id = "fb" + UUID.randomUUID().toString().substring(0, 8);
        Intent intent = facebookLogin(id + "|Fabio Face");

        assertStarted(SignUpDetailActivity.class, intent);
        assertEquals("Fabio Face", ((ModelUser) intent.getParcelableExtra("signUpUser")).name);
        // The provider id is read at index 1 of the provider data, after Firebase's own entry at
        // index 0.
        assertEquals(id, FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1).getUid());
    }

    /**
     * Builds an account from a JSON record that embeds the token as tokenId, with an
     * expirationTime in seconds set 3600 seconds (one hour) after now.
     */
    private static GoogleSignInAccount googleAccount(String token) throws Exception {
        return GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"" + token + "\",\"email\":\"g@gmail.com\","
                + "\"displayName\":\"Gina\",\"obfuscatedIdentifier\":\"g1\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\",\"profile\",\"openid\"]}");
    }

    @Test
    public void googleSilentSignInSignsInToFirebase() throws Exception {
        // The token carries a random id and, after the bar, the display name the test expects to
        // find in the sign-up user.
        String token = "g" + UUID.randomUUID().toString().substring(0, 8) + "|Gina Google";
        LoginActivity activity = open(LoginActivity.class);
        // The sign-in options ask for an ID token for the app's web client id and for the e-mail,
        // and are stored with the account so the tap below can finish without an interactive
        // result.
        zzp.zzd(activity).zzc(new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id)).requestEmail().build(),
                googleAccount(token));

        click(activity.findViewById(R.id.loginGoogleFragment));

        Intent intent = next(activity);
        assertStarted(SignUpDetailActivity.class, intent);
        assertEquals("Gina Google", ((ModelUser) intent.getParcelableExtra("signUpUser")).name);
    }

    @Test
    public void googleInteractiveAnswerSignsInToFirebase() throws Exception {
        String token = "g" + UUID.randomUUID().toString().substring(0, 8) + "|Gina Google";
        // A Firebase user for this token is created first and given a complete profile, so the
        // Google result below leads to the tabs.
        storeUser(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
                .getResult().getUser().getUid(), true);
        // The Google answer is delivered by calling the fragment's onActivityResult directly, with
        // the account in the result extras.
        LoginActivity activity = open(LoginActivity.class);

        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.loginGoogleFragment)
                .onActivityResult(9001, Activity.RESULT_OK,
                        new Intent().putExtra("googleSignInAccount", googleAccount(token)));

        assertStarted(TabsMainActivity.class, next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledProviderSignInsHideTheSpinnerAndSignNobodyIn() {
        LoginActivity activity = open(LoginActivity.class);
        click(activity.findViewById(R.id.loginFacebookFragment));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The cancelled Facebook result is returned for the intent the tap started, and after
        // idle() the spinner is gone.
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(spinner.isShowing());

        click(activity.findViewById(R.id.loginGoogleFragment));
        spinner = ShadowDialog.getLatestDialog();
        // Google cancellation arrives as a status with the cancelled code and must hide the
        // spinner, here without any idle() call.
        assertTrue(spinner.isShowing());
        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.loginGoogleFragment)
                .onActivityResult(9001, Activity.RESULT_CANCELED,
                        new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertFalse(spinner.isShowing());

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedProfileReadAfterSignInHidesTheSpinnerAndSaysSo() {
        String email = newAccount();
        // With reads under users denied, the password check succeeds but loading the profile
        // fails, and the test expects the database error in a dialog.
        TestDatabase.denyReads("users");
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.loginEmail, email);
        type(activity, R.id.loginPassword, "secret1");
        activity.findViewById(R.id.loginBtn).performClick();
        // The spinner is checked while the answer is still pending; awaitDialog then waits for the
        // error dialog, whose arrival must also hide the spinner.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        assertEquals("Firebase Database error: Permission denied", awaitDialog());
        assertFalse(spinner.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The dialog shown once UserManager.setWork's Graph answer (a background thread) is back. */
    static String awaitDialog() {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, running idle() each
        // round so posted work can show the dialog; it returns null if none appears in time.
        for (int i = 0; i < 250 && dialog() == null; i++) {
            // An interrupt fails the test with an AssertionError instead of being swallowed.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        return dialog();
    }
}
