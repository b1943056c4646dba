package com.miralia.conafut2019;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.miralia.conafut2019.Login.ForgotPasswordActivity;
import com.miralia.conafut2019.Login.LoginActivity;
import com.miralia.conafut2019.Login.SignUpDetailActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Settings.ChangePasswordActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountSettingsTest extends AccountTestCase {

    private static ForgotPasswordActivity forgotPassword(String email) {
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.loginForgotPassword));
        ForgotPasswordActivity activity = open(ForgotPasswordActivity.class, started(login));
        type(activity, R.id.forgotPasswordEmail, email);
        click(activity.findViewById(R.id.forgotPasswordBtn));
        return activity;
    }

    @Test
    public void forgotPasswordSendsResetMailAndCloses() {
        ForgotPasswordActivity activity = forgotPassword(newAccount());
        assertEquals(activity.getString(R.string.resetPasswordSuccess), dialog());
        ok();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPasswordKeepsTheScreenOnFailure() {
        ForgotPasswordActivity activity = forgotPassword(" ");
        assertEquals(activity.getString(R.string.required_field),
                ((EditText) activity.findViewById(R.id.forgotPasswordEmail)).getError());
        assertNull(dialog());

        activity = forgotPassword("nobody" + UUID.randomUUID().toString().substring(0, 8) + "@test.com");
        assertEquals("There is no account with this e-mail address.", dialog());
        ok();
        assertFalse(activity.isFinishing());
    }

    private static ChangePasswordActivity changePassword(String old, String password, String confirm) {
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings.findViewById(R.id.settingsChangePassword));
        ChangePasswordActivity activity = open(ChangePasswordActivity.class, started(settings));
        type(activity, R.id.changePasswordOldPassword, old);
        type(activity, R.id.changePasswordNewPassword, password);
        type(activity, R.id.changePasswordNewPasswordConfirm, confirm);
        click(activity.findViewById(R.id.changePasswordBtn));
        return activity;
    }

    @Test
    public void changePasswordUpdatesItAfterTheOldOneIsConfirmed() {
        String email = signIn("Ana").getEmail();
        ChangePasswordActivity activity = changePassword("secret1", "newpass1", "newpass1 ");
        assertEquals(activity.getString(R.string.changePasswordSuccess), dialog());
        ok();
        assertTrue(activity.isFinishing());

        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newpass1").isSuccessful());
    }

    @Test
    public void changePasswordRefusesBadInput() {
        String email = signIn("Ana").getEmail();
        assertEquals(text(R.string.invalidPass), dialogOf(changePassword("secret1", "abc", "abc")));
        assertEquals(text(R.string.errorPassSpace), dialogOf(changePassword("secret1", "new pass1", "new pass1")));
        assertEquals(text(R.string.differentPass), dialogOf(changePassword("secret1", "newpass1", "newpass2")));
        assertEquals(text(R.string.authError), dialogOf(changePassword("wrong12", "newpass1", "newpass1")));
        assertEquals(text(R.string.invalidPass), dialogOf(changePassword("", "newpass1", "newpass1")));

        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String dialogOf(ChangePasswordActivity activity) {
        assertFalse(activity.isFinishing());
        return dialog();
    }

    @Test
    public void logoutSignsOutEverywhereAndReturnsToLogin() {
        facebookLogin("fb" + UUID.randomUUID().toString().substring(0, 8) + "|Fabio Face");
        assertNotNull(AccessToken.getCurrentAccessToken());

        SettingsActivity settings = open(SettingsActivity.class);
        click(settings.findViewById(R.id.settingsLogout));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        Intent intent = started(settings);
        assertStarted(LoginActivity.class, intent);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void editProfileFromMyProfileSavesAndCloses() {
        FirebaseUser user = signIn("Ana");
        TabsMainActivity tabs = open(TabsMainActivity.class);
        click(tabs.findViewById(R.id.tabsMainMyProfile));
        click(tabs.findViewById(R.id.myProfileEdit));
        Intent intent = started(tabs);
        assertTrue(intent.getBooleanExtra("fromEdit", false));

        SignUpDetailActivity activity = open(SignUpDetailActivity.class, intent);
        assertEquals("Ana", ((EditText) activity.findViewById(R.id.signUpDetailUserName)).getText().toString());
        assertEquals("ACME", ((EditText) activity.findViewById(R.id.signUpDetailCompany)).getText().toString());
        type(activity, R.id.signUpDetailCompany, "Globex");
        click(activity.findViewById(R.id.signUpDetailBtn));

        assertEquals("Globex", record("users/" + user.getUid()).get("company"));
        assertEquals("Ana", record("users/" + user.getUid()).get("name"));
        assertTrue(activity.isFinishing());
    }
}
