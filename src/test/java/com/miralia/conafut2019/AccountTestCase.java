package com.miralia.conafut2019;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.login.FacebookAnswer;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.shadows.ShadowAlertDialog;

import com.miralia.conafut2019.Login.LoginActivity;

import org.junit.After;

import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Dialog and account helpers shared by the sign-in and account tests. */
public abstract class AccountTestCase extends AppTestCase {

    @After
    public void signOutOfFacebook() {
        if (FacebookSdk.isInitialized()) LoginManager.getInstance().logOut();
    }

    /** The message of the dialog on screen, or null when none is showing. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses OK on the dialog on screen. */
    public static void ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A new e-mail account with password "secret1", signed out again. */
    public static String newAccount() {
        String email = "a" + UUID.randomUUID().toString().substring(0, 8) + "@test.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        idle();
        return email;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> record(String path) {
        return (Map<String, Object>) read(path);
    }

    /** The next screen, once UserManager.setWork's Graph answer (a background thread) is back. */
    public static Intent next(Activity activity) {
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        return started(activity);
    }

    /** Taps Facebook on the login screen, answers as the Facebook app would; gives the next screen. */
    public static Intent facebookLogin(String token) {
        LoginActivity activity = open(LoginActivity.class);
        click(activity.findViewById(R.id.loginFacebookFragment));
        Intent facebook = started(activity);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK, FacebookAnswer.tokenResult(facebook, token));
        return next(activity);
    }

    public static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
