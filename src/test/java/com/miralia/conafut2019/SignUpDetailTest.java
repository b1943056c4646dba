/*
 * Tests the sign-up detail screen in both of its entry modes: e-mail mode, reached by completing
 * the sign-up form, and provider mode, reached by a new Facebook login. A test fills name, company
 * and role, may pick a photo through the ACTION_GET_CONTENT result path, submits, and checks the
 * FirebaseAuth user, the users/<uid> record, the uploaded photo file and the start of
 * TabsMainActivity. Other tests cover required fields, deleting the account when the screen closes
 * with an incomplete profile, and a failed upload that keeps the form open. Random UUID fragments
 * keep e-mails and provider ids distinct across tests.
 */
package com.miralia.conafut2019;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.miralia.conafut2019.Login.SignUpActivity;
import com.miralia.conafut2019.Login.SignUpDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpDetailTest extends AccountTestCase {

    /** E-mail mode, reached from the sign-up form. */
    private static SignUpDetailActivity emailMode(String email) {
        // Fills a valid form with matching passwords and the terms box ticked, so the click starts
        // the detail screen; that started intent is then used to open it.
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.signUpEmail, email);
        type(signUp, R.id.signUpPassword, "secret1");
        type(signUp, R.id.signUpConfirmPassword, "secret1");
        ((CheckBox) signUp.findViewById(R.id.signUpCheckBox)).setChecked(true);
        click(signUp.findViewById(R.id.signUpBtn));
        return open(SignUpDetailActivity.class, started(signUp));
    }

    /** Provider mode, reached by a new Facebook account ("Fabio Face") on the login screen. */
    private static Intent providerMode() {
        // The random prefix gives each call a fresh provider id, so the login counts as a new
        // account; the part after the bar is the name the detail screen fills in.
        return facebookLogin("fb" + UUID.randomUUID().toString().substring(0, 8) + "|Fabio Face");
    }

    private static void fill(Activity activity, String name, String company, String role) {
        type(activity, R.id.signUpDetailUserName, name);
        type(activity, R.id.signUpDetailCompany, company);
        type(activity, R.id.signUpDetailProfession, role);
    }

    @Test
    public void emailModeCreatesAccountAndOpensTabs() {
        // A fresh e-mail keeps account creation from clashing with accounts made by earlier tests.
        String email = "d" + UUID.randomUUID().toString().substring(0, 8) + "@test.com";
        SignUpDetailActivity activity = emailMode(email);
        fill(activity, "Dora", "ACME", "Dev");
        type(activity, R.id.signUpDetailPhone, "555");
        // The click creates the auth account, writes users/<uid> with the form fields and the
        // e-mail, then starts the tabs.
        click(activity.findViewById(R.id.signUpDetailBtn));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(email, user.getEmail());
        Map<String, Object> record = record("users/" + user.getUid());
        assertEquals("Dora", record.get("name"));
        assertEquals("ACME", record.get("company"));
        assertEquals("Dev", record.get("role"));
        assertEquals("555", record.get("phone"));
        assertEquals(email, record.get("email"));
        assertStarted(TabsMainActivity.class, started(activity));
    }

    @Test
    public void nameCompanyAndRoleAreRequired() {
        SignUpDetailActivity activity = emailMode("x" + UUID.randomUUID().toString().substring(0, 8) + "@test.com");
        // A lone space counts as empty, so all three fields get the required error, no account is
        // created and nothing is started.
        fill(activity, " ", "", "");
        click(activity.findViewById(R.id.signUpDetailBtn));

        String required = activity.getString(R.string.required_field);
        assertEquals(required, ((EditText) activity.findViewById(R.id.signUpDetailUserName)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.signUpDetailCompany)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.signUpDetailProfession)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void providerModeWritesTheSignedInUserAndOpensTabs() {
        SignUpDetailActivity activity = open(SignUpDetailActivity.class, providerMode());
        // The provider's display name is already in the name field when the screen opens.
        assertEquals("Fabio Face", ((EditText) activity.findViewById(R.id.signUpDetailUserName)).getText().toString());
        fill(activity, "Fabio Face", "ACME", "Dev");
        click(activity.findViewById(R.id.signUpDetailBtn));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> record = record("users/" + user.getUid());
        assertEquals("Fabio Face", record.get("name"));
        assertEquals("ACME", record.get("company"));
        assertEquals("Dev", record.get("role"));
        assertStarted(TabsMainActivity.class, started(activity));
    }

    /** Picks a 40x20 photo whose EXIF data says it is rotated by 90 degrees. */
    private static void pickPhoto(Activity activity) throws Exception {
        // Encodes a 40x20 JPEG and then tags it ROTATE_90 in its EXIF data, so a screen that
        // honours orientation must show it 20 wide and 40 tall.
        File image = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(image.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The photo view must ask for content; the file URI is handed back as an OK result, and
        // idle lets the image load.
        click(activity.findViewById(R.id.signUpDetailUserPhoto));
        Intent pick = started(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    @Test
    public void pickedPhotoIsRotatedAndUploaded() throws Exception {
        String email = "p" + UUID.randomUUID().toString().substring(0, 8) + "@test.com";
        SignUpDetailActivity activity = emailMode(email);
        fill(activity, "Pia", "ACME", "Dev");
        pickPhoto(activity);

        // The image shown is 20x40, the 40x20 source turned by 90 degrees.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.signUpDetailUserPhoto)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());

        click(activity.findViewById(R.id.signUpDetailBtn));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> record = record("users/" + uid);
        assertEquals("Pia", record.get("name"));
        // imageUrl ends in usersPhoto/<uid>.jpg and names a real local file, so the upload was
        // done before the record was written; the null check shows the tabs were started only
        // once.
        assertTrue(((String) record.get("imageUrl")).endsWith("usersPhoto/" + uid + ".jpg"));
        assertTrue(new File(Uri.parse((String) record.get("imageUrl")).getPath()).isFile());
        assertStarted(TabsMainActivity.class, started(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void providerModeWithPhotoOpensTabsOnceWhenTheUploadEnds() throws Exception {
        SignUpDetailActivity activity = open(SignUpDetailActivity.class, providerMode());
        fill(activity, "Fabio Face", "ACME", "Dev");
        pickPhoto(activity);
        // performClick with no idle afterwards checks that the screen is still open while the
        // upload is pending; after idle the record has the photo URL, the tabs start exactly once
        // and the screen finishes.
        activity.findViewById(R.id.signUpDetailBtn).performClick();
        assertFalse(activity.isFinishing());

        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(((String) record("users/" + uid).get("imageUrl")).endsWith("usersPhoto/" + uid + ".jpg"));
        assertStarted(TabsMainActivity.class, started(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithIncompleteProfileDeletesTheAccount() {
        // The provider login leaves the user signed in with a record holding only a name;
        // destroying the screen must sign out and delete both the record and the auth user, which
        // is why a later delete fails.
        Intent intent = providerMode();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        db("users/" + user.getUid()).setValue(map("name", "Fabio Face"));
        ActivityController<SignUpDetailActivity> screen = Robolectric.buildActivity(SignUpDetailActivity.class, intent).setup();
        idle();

        screen.pause().stop().destroy();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(record("users/" + user.getUid()));
        assertFalse(user.delete().isSuccessful());
    }

    @Test
    public void failedPhotoUploadIsShownAndKeepsTheForm() throws Exception {
        Intent signUp = providerMode();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A one-byte upload to usersPhoto/<uid>.jpg gives the local file that backs that path.
        File photo = new File(FirebaseStorage.getInstance().getReference().child("usersPhoto/" + user.getUid() + ".jpg")
                .putBytes(new byte[1]).getResult().getDownloadUrl().getPath());
        // A folder where the photo goes makes every upload of it fail.
        assertTrue(photo.delete() && photo.mkdir());

        SignUpDetailActivity activity = open(SignUpDetailActivity.class, signUp);
        fill(activity, "Fabio Face", "ACME", "Dev");
        pickPhoto(activity);
        // The failed upload shows a dialog; after OK the screen stays open and nothing has been
        // started.
        click(activity.findViewById(R.id.signUpDetailBtn));
        assertNotNull(dialog());
        ok();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same failure is repeated in edit mode, with fromEdit set and the user passed as JSON
        // over a complete record, and it must again show a dialog and keep the screen open.
        db("users/" + user.getUid()).setValue(map("name", "Fabio Face", "role", "Dev", "company", "ACME"));
        activity = open(SignUpDetailActivity.class, new Intent().putExtra("fromEdit", true)
                .putExtra("user", "{\"name\":\"Fabio Face\",\"company\":\"ACME\",\"role\":\"Dev\"}"));
        pickPhoto(activity);
        click(activity.findViewById(R.id.signUpDetailBtn));
        assertNotNull(dialog());
        assertFalse(activity.isFinishing());
        // Removing the folder frees the photo path for later tests; delete succeeds on a folder
        // only while it is empty.
        assertTrue(photo.delete());
    }
}
