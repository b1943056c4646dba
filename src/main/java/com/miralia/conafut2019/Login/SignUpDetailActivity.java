/*
 * Collects and saves a user's profile in one of three modes chosen in onCreate from the launching
 * intent: editing a profile passed as JSON, finishing sign-up for a user who is already signed in
 * and passed as a parcel, or creating a new email and password account. doSignUp validates the
 * form, creates the account when needed and hands off to configureProfile. configureProfile either
 * writes users/<uid> at once or, when a photo was picked, leaves the write and the navigation to
 * saveImage's upload callback. The dbUser model, newFoto and the user field are shared by these
 * steps, so configureProfile must set user before saveImage's callback reads it. When a sign-up
 * screen is destroyed, onDestroy reads the stored record, and if it fails the completeness check
 * it signs out, removes the record and deletes the account.
 */
package com.miralia.conafut2019.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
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
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Implements IPickResult so the image picker dialog shown from this activity delivers its result
 * to onPickResult.
 */
public class SignUpDetailActivity extends BaseActivity implements IPickResult {

    /**
     * Intent extra keys: SIGN_UP_EMAIL and SIGN_UP_PASSWORD are read only in the new-account mode,
     * and the presence of SIGN_UP_USER selects the already-signed-in mode.
     */
    public static final String SIGN_UP_EMAIL = "signUpEmail";
    public static final String SIGN_UP_PASSWORD = "signUpPassword";
    public static final String SIGN_UP_USER = "signUpUser";

    public static final String SIGN_UP_PHOTO = "signUpPhoto";
    public static final String SIGN_UP_COMPANY = "signUpCompany";
    public static final String SIGN_UP_ROLE = "signUpRole";
    public static final String TAG = SignUpDetailActivity.class.getSimpleName();

    /**
     * Lets the anonymous listeners below refer to the activity without writing
     * SignUpDetailActivity.this.
     */
    AppCompatActivity activity = this;

    /**
     * Current Firebase user. It is set in onCreate for the SIGN_UP_USER mode and by
     * configureProfile otherwise, and it is read by saveImage's callback and by onDestroy. In the
     * new-account mode it stays null until account creation succeeds.
     */
    FirebaseUser user;
    private String email;
    private String password;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private KProgressHUD loading;
    /**
     * True when opened with the fromEdit extra; it decides whether saving just closes the screen
     * or opens the tabs, and it keeps onDestroy away from the account.
     */
    boolean fromEdit;

    //Modelo -----------------------
    ModelUser dbUser = new ModelUser();
    /**
     * Used only for createUserIfNotExist in the two sign-up modes.
     */
    UserManager userManager = new UserManager();
    //Modelo -----------------------

    String imageUrl;
    /**
     * Photo picked in this session, already turned upright by onPickResult; when it is non-null,
     * configureProfile uploads it and the profile write and navigation wait for saveImage's
     * callback.
     */
    Bitmap newFoto;

    // UI elements
    ScrollView detailActivityScrollView;
    LinearLayout activityContainer;
    TextView description;
    ImageView userPhoto;
    ImageView editPhoto;
    EditText nameEdt;
    EditText companyEdt;
    EditText professionEdt;
    EditText phoneEdt;
    EditText linkedinEdt;
    EditText siteEdt;
    EditText aboutEdt;
    TextView signUpDetailBtn;
    Toolbar toolbar;
    TextView toolbarTitle;
    //UI elements

    boolean hasPhoto;

    /**
     * ATRIBUTOS INTERNOS
     */
    private GoogleApiClient client;

    /**
     * CICLO DE VIDA
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_detail);

        // Dims the screen to half while shown; doSignUp shows it, and each path that follows
        // dismisses it.
        loading = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        // Must run before everything below, which uses the view fields it fills.
        getViews();
        // The edit-profile title is shown in all three modes.
        toolbarTitle.setText(getResources().getString(R.string.edit_profile));

        // Edit mode takes priority over the other two modes; without the extra it defaults to
        // false.
        this.fromEdit = getIntent().getBooleanExtra("fromEdit", false);

        if (fromEdit) {

            // In edit mode the user arrives as a Gson JSON string under the plain key user, not as
            // the parcel used with SIGN_UP_USER.
            ModelUser user = new Gson().fromJson(getIntent().getStringExtra("user"), ModelUser.class);

            nameEdt.setText(user.name);
            companyEdt.setText(user.company);
            // A null or empty URL counts as no photo; hasPhoto later decides whether setColors
            // tints the placeholder.
            if (user.imageUrl != null && !user.imageUrl.equals("")) {
                imageUrl = user.imageUrl;
                hasPhoto = true;
                ImageLoaderAS.getInstance().displayImage(user.imageUrl, userPhoto);
            } else {
                hasPhoto = false;

            }

            professionEdt.setText(user.role);
            phoneEdt.setText(user.phone);
            linkedinEdt.setText(user.linkedin);
            siteEdt.setText(user.site);
            aboutEdt.setText(user.bio);
        } else if (getIntent().hasExtra(SIGN_UP_USER)) {
            // Stored now so that onDestroy can check this account even if the screen closes
            // without saving.
            user = FirebaseAuth.getInstance().getCurrentUser();
            ModelUser fbuser = getIntent().getParcelableExtra(SIGN_UP_USER);
            nameEdt.setText(fbuser.name);
            companyEdt.setText(fbuser.company);
            professionEdt.setText(fbuser.role);
            if (fbuser.imageUrl != null && !fbuser.imageUrl.equals("")) {
                imageUrl = fbuser.imageUrl;
                hasPhoto = true;
                ImageLoaderAS.getInstance().displayImage(fbuser.imageUrl, userPhoto);
            } else {
                hasPhoto = false;

            }

        } else {
            // New-account mode: the credentials from the previous screen are held until doSignUp
            // creates the account with them.
            hasPhoto = false;
            this.email = getIntent().getStringExtra(SIGN_UP_EMAIL);
            this.password = getIntent().getStringExtra(SIGN_UP_PASSWORD);
        }

        // Must run after hasPhoto is set, because it tints userPhoto only when there is no photo.
        setColors();

        aboutEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the container and its ancestors, the scroll view among them, not to
                // intercept this gesture, so the about field can scroll its own text; returning
                // false lets the field handle the touch as usual.
                activityContainer.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo and the edit icon open the same picker, and either one's result
                // arrives in onPickResult.
                PickImageDialog.build(new PickSetup()).show(activity);

            }
        });
        editPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickImageDialog.build(new PickSetup()).show(activity);

            }
        });

        signUpDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSignUp();
            }
        });
        signUpDetailBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only the key-down of Enter saves, so one press does not save twice; other keys
                // return false and are handled normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            doSignUp();
                            return true;
                        default:
                            break;
                    }

                }
                return false;
            }
        });

        activityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the empty form area hides the keyboard.
                Utils.hideKeyboard(view, activity);
            }
        });
        // TOOLBAR
        setSupportActionBar(toolbar);
        // The action bar title is hidden because toolbarTitle shows the text; the back arrow is
        // tinted with the navbar font color.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        // TOOLBAR
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(view, activity);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow closes the screen without saving, and in a sign-up mode
            // onDestroy then checks the account.
            case android.R.id.home:
                Utils.hideKeyboard(toolbar, activity);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * LOGICA
     */

    private void doSignUp() {

        // requiredFields marks every empty required field, and nothing is saved while any of them
        // is empty.
        if (requiredFields()) {
            loading.show();
            if (!fromEdit) {
                if (!getIntent().hasExtra(SIGN_UP_USER)) {
                    // New-account mode: the rest of the flow runs in onFirebaseSignInListener once
                    // Firebase answers.
                    mAuth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(onFirebaseSignInListener);
                } else {
                    // configureProfile runs before createUserIfNotExist and may start an upload
                    // whose callback completes this flow.
                    configureProfile();
                    userManager.createUserIfNotExist(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                            dbUser);
                    // The loader is dismissed right away, even while a photo upload is still
                    // running.
                    loading.dismiss();
                    // With a new photo, the upload callback opens the tabs and closes this screen.
                    if (newFoto != null) return;
                    // The sign-up analytics event is sent here only when no upload is pending;
                    // otherwise saveImage's callback sends it.
                    FBAnalytics.sendSignupEvent(activity);
                    Intent intent = new Intent(activity, TabsMainActivity.class);
                    startActivity(intent);
                    finish();
                }


            } else {
                // Edit mode never creates an account; with no new photo the record is written and
                // the screen closes at once.
                configureProfile();
                loading.dismiss();
                // With a new photo, the upload callback closes this screen.
                if (newFoto == null) activity.finish();
            }

        }
    }

    /**
     * Receives the result of creating the email account; on success it fills dbUser from the new
     * Firebase user before the form values are applied.
     */
    private OnCompleteListener<AuthResult> onFirebaseSignInListener = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
            if (task.isSuccessful()) {
                // The display name taken here is replaced by the form value when configureProfile
                // or saveImage's callback fills dbUser.
                FirebaseUser firebaseUser = task.getResult().getUser();
                dbUser.email = firebaseUser.getEmail();
                dbUser.name = firebaseUser.getDisplayName();
                if (firebaseUser.getPhotoUrl() != null) {
                    dbUser.imageUrl = firebaseUser.getPhotoUrl().toString();
                }
                // createUserIfNotExist receives dbUser before configureProfile copies the form
                // into it.
                userManager.createUserIfNotExist(task.getResult().getUser().getUid(), dbUser);
                configureProfile();
                loading.dismiss();
                // With a new photo, the upload callback opens the tabs and closes this screen.
                if (newFoto != null) return;
                FBAnalytics.sendSignupEvent(activity);
                Intent intent = new Intent(activity, TabsMainActivity.class);
                startActivity(intent);

            } else {
                loading.dismiss();
                // On failure the dialog shows the task's exception message, and pressing OK closes
                // the screen and signs out.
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

    private void configureProfile() {
        // Reads the current user on every call, and saveImage's callback relies on this field
        // having been set here.
        user = FirebaseAuth.getInstance().getCurrentUser();
        // With a picked photo the whole profile write moves to saveImage, so nothing is written
        // until the upload succeeds.
        if (newFoto != null) {
            saveImage();
        } else {
            /**
             * No se toma foto --------------
             */
            if (imageUrl != null) {
                // Keeps the URL loaded in onCreate; with no such URL, dbUser keeps whatever
                // imageUrl it already had, for example the account photo set in
                // onFirebaseSignInListener.
                dbUser.imageUrl = imageUrl;
            }
            dbUser.email = user.getEmail();
            dbUser.name = nameEdt.getText().toString().trim();
            dbUser.company = companyEdt.getText().toString().trim();
            dbUser.role = professionEdt.getText().toString().trim();
            dbUser.phone = phoneEdt.getText().toString().trim();
            dbUser.linkedin = linkedinEdt.getText().toString().trim();
            dbUser.site = siteEdt.getText().toString().trim();
            dbUser.bio = aboutEdt.getText().toString().trim();
            // setValue replaces the whole users/<uid> node with dbUser, so every form field is
            // written on each save.
            mDatabase.child("users").child(user.getUid()).setValue(dbUser);
            FBAnalytics.sendActionEvent("Edit profile",activity);
            /**
             * No se toma foto --------------
             */
        }
    }


    /**
     * Checks all three fields without stopping at the first failure, so each empty one shows its
     * own error; text of only spaces counts as empty, for example "   " trims to length 0.
     */
    private boolean requiredFields() {

        boolean canContinue = true;

        if (nameEdt.getText().toString().trim().length() == 0) {
            canContinue = false;
            nameEdt.setError(getString(R.string.required_field));
        }

        if (companyEdt.getText().toString().trim().length() == 0) {
            canContinue = false;
            companyEdt.setError(getString(R.string.required_field));
        }

        if (professionEdt.getText().toString().trim().length() == 0) {
            canContinue = false;
            professionEdt.setError(getString(R.string.required_field));
        }

        return canContinue;
    }


    @Override
    public void onPickResult(PickResult r) {
        // A picker error leaves newFoto and the shown photo as they were.
        if (r.getError() == null) {
            hasPhoto = true;
            newFoto = r.getBitmap();

            try {
                // Reads the EXIF orientation of the picked file; a missing tag counts as normal,
                // which gives no rotation.
                ExifInterface exif = new ExifInterface(r.getPath());
                int angle = exifToDegrees(exif
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));

                Matrix mat = new Matrix();
                if (angle != 0) {
                    mat.preRotate(angle);
                }
                // Redraws the bitmap through the matrix with filtering; for example, ROTATE_90
                // gives 90 degrees and turns a 4000x3000 image into 3000x4000.
                newFoto = Bitmap.createBitmap(newFoto, 0, 0, newFoto.getWidth(), newFoto.getHeight(), mat, true);


            } catch (IOException e) {
                // If the EXIF data cannot be read, newFoto keeps the picker's unrotated bitmap.
                e.printStackTrace();
            }
            // Removes the placeholder tint that setColors applies when there is no photo.
            userPhoto.clearColorFilter();
            userPhoto.setImageBitmap(newFoto);
        }
    }


    /**
     * Uploads newFoto to usersPhoto/<uid>.jpg, which replaces any earlier photo of the same user.
     * The profile is written only after the upload succeeds; a failure is shown in a dialog.
     */
    public void saveImage() {

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("usersPhoto").child(uid + ".jpg");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, the highest setting, held in memory and sent as one byte array.
        newFoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        UploadTask uploadTask = storageRef.putBytes(data);
        // Passing the activity ties this failure listener to it, so it is removed when the
        // activity stops; the success listener below is not tied to it.
        uploadTask.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The screen stays open with the form as the user filled it in.
                DialogUtils.showFromFirebase(activity, e.getMessage(), null);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The snapshot's download URL becomes the profile's imageUrl.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();

                // The form is read only now, after the upload, so edits made while it ran are
                // saved too.
                dbUser.email = user.getEmail();
                dbUser.name = nameEdt.getText().toString().trim();
                dbUser.company = companyEdt.getText().toString().trim();
                dbUser.role = professionEdt.getText().toString().trim();
                dbUser.phone = phoneEdt.getText().toString().trim();
                dbUser.linkedin = linkedinEdt.getText().toString().trim();
                dbUser.site = siteEdt.getText().toString().trim();
                dbUser.bio = aboutEdt.getText().toString().trim();
                dbUser.imageUrl = downloadUrl.toString();

                mDatabase.child("users").child(user.getUid()).setValue(dbUser);
                FBAnalytics.sendActionEvent("Edit profile",activity);
                // Edit mode only closes the screen; the sign-up modes also send the sign-up event
                // and open the tabs.
                if (fromEdit) {
                    activity.finish();
                } else {
                    FBAnalytics.sendSignupEvent(activity);
                    Intent intent = new Intent(activity, TabsMainActivity.class);
                    startActivity(intent);
                    activity.finish();
                }

            }
        });
    }

    // Maps an EXIF orientation value to a rotation in degrees
    private int exifToDegrees(int exifOrientation) {
        // Any value other than the three rotations, including normal and undefined, gives 0; for
        // example, ORIENTATION_ROTATE_270 gives 270.
        int rotation = 0;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }


    /**
     * UI
     */

    private void getViews() {
        //region Gets the views
        detailActivityScrollView = (ScrollView) findViewById(R.id.signUpScreen);
        activityContainer = (LinearLayout) findViewById(R.id.activity_sign_up_detail);
        description = (TextView) findViewById(R.id.signUpDescription);
        userPhoto = (ImageView) findViewById(R.id.signUpDetailUserPhoto);
        editPhoto = (ImageView) findViewById(R.id.signUpDetailEditPhoto);
        nameEdt = (EditText) findViewById(R.id.signUpDetailUserName);
        companyEdt = (EditText) findViewById(R.id.signUpDetailCompany);
        professionEdt = (EditText) findViewById(R.id.signUpDetailProfession);
        phoneEdt = (EditText) findViewById(R.id.signUpDetailPhone);
        linkedinEdt = (EditText) findViewById(R.id.signUpDetailLikedin);
        siteEdt = (EditText) findViewById(R.id.signUpDetailSite);
        aboutEdt = (EditText) findViewById(R.id.signUpDetailAbout);
        signUpDetailBtn = (TextView) findViewById(R.id.signUpDetailBtn);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        //endregion
    }

    /**
     * COLORES
     */
    private void setColors() {
        // Reads each color from ColorDataHolder at call time, so calling it again after a change
        // broadcast repaints with the new values.
        Utils.setColorStatusBarPrimaryColor(activity);

        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
        detailActivityScrollView.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        activityContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        // Tints the button's own background drawable with SRC_ATOP, so the drawable's shape is
        // kept and only its color changes.
        signUpDetailBtn.getBackground().setColorFilter(ColorDataHolder.getInstance(activity).accentColor, PorterDuff.Mode.SRC_ATOP);
        signUpDetailBtn.setTextColor(ColorDataHolder.getInstance(activity).buttonFontColor);
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        // The placeholder is tinted only when no photo is shown; onPickResult clears the tint.
        if (!hasPhoto)
            userPhoto.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);

    }

    /**
     * Repaints when a broadcast with the action INTENT_COLOR_CHANGE arrives.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setColors();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, and paired with the unregister in onPause, so a change
        // broadcast is handled only while the screen is in front.
        registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(colorChange);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // In the new-account mode user is still null unless account creation succeeded, and in
        // that case nothing is checked.
        if (user != null) {
            if (!fromEdit) {
                // Si se proviene de la pantalla de login
                DatabaseReference mCurrentUserReference = mDatabase.child("users").child(user.getUid());
                if (mCurrentUserReference != null)
                    mCurrentUserReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Runs on every destroy of a sign-up screen, after a save too; the
                            // account is removed only when the stored record fails the
                            // completeness check.
                            if (!FieldValidator.isSignUpComplete(dataSnapshot)) {

                                mAuth.signOut();
                                dataSnapshot.getRef().removeValue();
                                user.delete();
                            }
                        }

                        // A cancelled read is ignored and leaves the account as it is.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });
                else {
                    mAuth.signOut();
                    user.delete();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
