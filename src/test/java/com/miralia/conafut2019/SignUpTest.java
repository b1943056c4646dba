/*
 * Drives the sign-up screen under Robolectric through the inherited test helpers, checking the
 * Intent it starts, the dialog it shows or the errors on its fields. The form tests go through
 * fill, which types the e-mail, password and confirmation, sets the terms box and presses the
 * button. The social tests go through facebookOnSignUp, which hands a Facebook result with a
 * chosen token back to the screen. Accounts live in the process-wide FirebaseAuth stub. A test
 * that needs an earlier Facebook account therefore makes it, signs out and idles before opening
 * the screen.
 */
package com.miralia.conafut2019;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.login.FacebookAnswer;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.TestDatabase;
import com.miralia.conafut2019.Login.SignUpActivity;
import com.miralia.conafut2019.Login.SignUpDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AccountTestCase {

    /**
     * Ends by pressing the sign-up button, so the returned activity has already run its checks and
     * callers only read the outcome (started Intent, dialog or field errors).
     */
    private static SignUpActivity fill(String email, String password, String confirm, boolean terms) {
        SignUpActivity activity = open(SignUpActivity.class);
        type(activity, R.id.signUpEmail, email);
        type(activity, R.id.signUpPassword, password);
        type(activity, R.id.signUpConfirmPassword, confirm);
        ((CheckBox) activity.findViewById(R.id.signUpCheckBox)).setChecked(terms);
        click(activity.findViewById(R.id.signUpBtn));
        return activity;
    }

    @Test
    public void newEmailGoesToSignUpDetail() {
        // The e-mail is padded with spaces while the extra below is expected without them, so the
        // screen must trim the address before handing it on.
        SignUpActivity activity = fill(" new@test.com ", "secret1", "secret1", true);
        Intent intent = started(activity);
        assertStarted(SignUpDetailActivity.class, intent);
        assertEquals("new@test.com", intent.getStringExtra("signUpEmail"));
        assertEquals("secret1", intent.getStringExtra("signUpPassword"));
    }

    @Test
    public void registeredEmailShowsAuthExist() {
        // Relies on newAccount() giving an address that already has an account, which must produce
        // the authExist dialog and leave the screen where it is.
        SignUpActivity activity = fill(newAccount(), "secret1", "secret1", true);
        assertEquals(activity.getString(R.string.authExist), dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachCheckShowsItsOwnMessage() {
        // All three fields are empty or blank, so each one shows the required-field error on
        // itself and no dialog opens; a single space in the confirmation counts as empty.
        SignUpActivity activity = fill("", "", " ", true);
        String required = activity.getString(R.string.required_field);
        assertEquals(required, ((EditText) activity.findViewById(R.id.signUpEmail)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.signUpPassword)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.signUpConfirmPassword)).getError());
        assertNull(dialog());

        // Each later case breaks one rule and keeps the rest valid, so each dialog text is tied to
        // a single check; for example 'abc12' is only five characters, and the last case differs
        // from a valid form only by the unticked terms box.
        assertEquals(activity.getString(R.string.invalidEmail), message(fill("a@b", "secret1", "secret1", true)));
        assertEquals(activity.getString(R.string.errorEmailSpace), message(fill("a b@test.com", "secret1", "secret1", true)));
        assertEquals(activity.getString(R.string.errorPassSpace), message(fill("a@test.com", "sec ret1", "sec ret1", true)));
        assertEquals(activity.getString(R.string.invalidPass), message(fill("a@test.com", "abc12", "abc12", true)));
        assertEquals(activity.getString(R.string.differentPass), message(fill("a@test.com", "secret1", "secret2", true)));
        assertEquals(activity.getString(R.string.acceptTermsCheckBox), message(fill("a@test.com", "secret1", "secret1", false)));
    }

    /** The dialog's message; the form must not have gone on. */
    private static String message(SignUpActivity activity) {
        // Checked first so that a case which both shows a dialog and moves on to the next screen
        // still fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return dialog();
    }

    @Test
    public void termsLinkOpensTheBrowser() {
        SignUpActivity activity = open(SignUpActivity.class);
        click(activity.findViewById(R.id.signUpTerms));
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http", intent.getData().getScheme());
    }

    @Test
    public void socialSignInOnSignUpEndsAsOnLoginOrClosesOnFailure() {
        // A random id keeps this account apart from those of other tests, since the auth stub
        // keeps accounts in memory for the whole process.
        String id = "fb" + UUID.randomUUID().toString().substring(0, 8);
        String uid = FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(id))
                .getResult().getUser().getUid();
        // A profile with name, role and company lets the social sign-in finish on the tabs, as it
        // does from the login screen.
        db("users/" + uid).setValue(map("name", "Fabio", "role", "Dev", "company", "ACME"));
        // Signing out and idling lets the queued auth-state callbacks run before the screen is
        // opened.
        FirebaseAuth.getInstance().signOut();
        idle();

        SignUpActivity activity = facebookOnSignUp(id);
        assertStarted(TabsMainActivity.class, next(activity));
        assertTrue(activity.isFinishing());

        // newAccount() used as the Facebook token contains an @ that matches an existing e-mail
        // account, so the stub refuses with the different-method message; after OK the screen
        // closes and nobody is signed in.
        activity = facebookOnSignUp(newAccount());
        assertEquals("An account already exists with the same e-mail address but a different sign-in method. "
                + "Sign in with the method used before.", dialog());
        ok();
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static SignUpActivity facebookOnSignUp(String token) {
        SignUpActivity activity = open(SignUpActivity.class);
        click(activity.findViewById(R.id.signUpFacebookFragment));
        Intent facebook = started(activity);
        // Delivers the Facebook result as if from the started login activity, carrying the given
        // token; idle() then lets the queued auth and database work finish.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK, FacebookAnswer.tokenResult(facebook, token));
        idle();
        return activity;
    }

    @Test
    public void deniedProfileReadAfterSocialSignInHidesTheSpinnerAndSaysSo() {
        // With reads under users refused, the profile lookup after sign-in fails; the progress
        // dialog that is up at that moment must close, the error must show, and no screen may
        // start.
        TestDatabase.denyReads("users");
        SignUpActivity activity = open(SignUpActivity.class);
        click(activity.findViewById(R.id.signUpFacebookFragment));
        Intent facebook = started(activity);
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK,
                FacebookAnswer.tokenResult(facebook, "fb" + UUID.randomUUID().toString().substring(0, 8)));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        assertEquals("Firebase Database error: Permission denied", LoginTest.awaitDialog());
        assertFalse(spinner.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
