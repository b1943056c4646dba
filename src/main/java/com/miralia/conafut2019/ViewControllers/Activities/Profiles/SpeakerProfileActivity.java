/*
 * Shows one speaker's profile, read from the Firebase Realtime Database node "speakers/<id>",
 * where the id comes from the launching intent. onCreate finds the views, applies the theme
 * colours, sets up the toolbar and then calls loadUser. loadUser keeps a listener that fills the
 * text fields, photo and social icons on every change until onDestroy removes it. A colour-change
 * broadcast, registered only between onResume and onPause, reruns setColors so the screen follows
 * theme changes. The listener and setColors share hasPhoto, so the colour tint is applied only to
 * the placeholder avatar and never to a loaded photo.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Profiles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.FirebaseUtils.i18nUtil;
import com.miralia.conafut2019.PhoneCallActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;

import java.text.SimpleDateFormat;

public class SpeakerProfileActivity extends PhoneCallActivity {
    /**
     * Intent extra holding the id that is appended to "speakers/"; if a caller omits it, string
     * concatenation builds the path "speakers/null".
     */
    public static final String INTENT_ARG_PROFILE_ID = "profile";
    private TextView presenterName;
    private TextView presenterRole;
    private TextView presenterEmail;
    private TextView presenterCompany;
    private TextView presenterDescription;
    private ImageView presenterPhoto;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    private KProgressHUD loading;
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private String profileId;
    private ImageView linkedinIcon;
    private ImageView instagramIcon;
    private static final String TAG = "SpeakerProfileActivity";
    private Activity activity = this;

    private ScrollView scrollView;
    /**
     * Stays false until the first snapshot arrives, so the setColors call in onCreate tints the
     * empty photo view; after that the listener updates it on each snapshot.
     */
    private boolean hasPhoto;
    /** The speaker's node and its listener, attached in loadUser and removed in onDestroy. */
    private DatabaseReference userReference;
    private ValueEventListener userListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_profile);
        // getViews must run before setColors, because setColors dereferences every view field it
        // sets.
        getViews();
        setColors();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this,R.drawable.ic_arrow_back,
                ColorDataHolder.getInstance(activity).navbarFontColor));
        // Drops the last character of the speaker string, so a resource such as "Speakers" becomes
        // "Speaker"; an empty resource would make substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        toolbarTitle.setText(getResources().getString(R.string.speaker).substring(0,getResources().getString(R.string.speaker).length()-1));

        profileId = getIntent().getStringExtra(INTENT_ARG_PROFILE_ID);

        // The HUD has to exist before loadUser, which shows it straight away.
        loading = KProgressHUD.create(this).setDimAmount(0.5f);
        loadUser();
    }


    /**
     * The listener stays attached until onDestroy, so onDataChange runs for the first load and
     * again on every later change, rewriting every field each time. The HUD is dismissed on data
     * or on cancellation.
     */
    private void loadUser() {
        loading.show();

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        userReference = database.getReference("speakers/" + profileId);

        userListener = userReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing child yields null from getValue, and that null goes straight into
                // setText.
                presenterName.setText(dataSnapshot.child("name").getValue(String.class));

                presenterRole.setText(i18nUtil.getString(dataSnapshot,"role",activity));
                presenterEmail.setText(dataSnapshot.child("email").getValue(String.class));

                presenterDescription.setText(i18nUtil.getString(dataSnapshot,"bio",activity));
                presenterCompany.setText(dataSnapshot.child("company").getValue(String.class));


                // Without imageUrl the bundled avatar is shown, tinted with the font colour, and
                // hasPhoto is cleared so later theme changes keep retinting it.
                if (!dataSnapshot.hasChild("imageUrl")){
                    presenterPhoto.setImageResource(R.drawable.avatar);
                    presenterPhoto.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
                    hasPhoto=false;
                }else{
                    // The placeholder avatar is coloured once through changeDrawableColor, then
                    // used both while the image loads and when the URI is empty, so no separate
                    // colour filter is needed.
                    Drawable placeholder = Utils.changeDrawableColor(activity,R.drawable.avatar,ColorDataHolder.getInstance(activity).fontColor);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(placeholder).showImageOnLoading(placeholder).build();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(dataSnapshot.child("imageUrl").getValue(String.class), presenterPhoto, options);
                    // Removes any tint left by an earlier snapshot that had no imageUrl, so the
                    // downloaded photo is drawn in its own colours.
                    presenterPhoto.clearColorFilter();
                    hasPhoto=true;
                }




                // An icon is shown only when the child exists and its text is non-empty. Each
                // snapshot installs a new click listener that captures the current value,
                // replacing the previous one.
                if (dataSnapshot.hasChild("linkedin") && !"".equals(String.valueOf(dataSnapshot.child("linkedin").getValue()))){
                    final String url = dataSnapshot.child("linkedin").getValue().toString();
                    linkedinIcon.setOnClickListener( new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            SocialMedia.openLinkedinPage(activity,url);

                        }
                    });
                    linkedinIcon.setVisibility(View.VISIBLE);
                }else{
                    linkedinIcon.setVisibility(View.GONE);
                }
                // Same rule as the LinkedIn icon: a present, non-empty "instagram" child shows the
                // icon, and anything else hides it.
                if (dataSnapshot.hasChild("instagram") && !"".equals(String.valueOf(dataSnapshot.child("instagram").getValue()))) {
                    final String user = dataSnapshot.child("instagram").getValue().toString();
                    instagramIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            SocialMedia.openInstagramProfile(activity, user);

                        }
                    });
                    instagramIcon.setVisibility(View.VISIBLE);
                }else{
                    instagramIcon.setVisibility(View.GONE);
                }

                loading.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation, the views keep whatever an earlier snapshot or the layout put
                // there.
                loading.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just finishes this screen instead of navigating to a parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so colour broadcasts sent while the screen
        // is paused are missed; the two calls must stay paired, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        activity.registerReceiver(colorChange,new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        FBAnalytics.sendScreenEvent(this.getClass().getSimpleName(),this);
        Log.d("SCREEN NAME",this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        activity.unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // userReference is set only in loadUser, which onCreate calls, so this depends on onCreate
        // having completed.
        userReference.removeEventListener(userListener);
        super.onDestroy();
    }
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setColors();
        }
    };


    private void getViews(){
        instagramIcon = findViewById(R.id.activity_speaker_profile_instagram);
        linkedinIcon = findViewById(R.id.activity_speaker_profile_linkedin);
        presenterDescription = findViewById(R.id.user_profile_description);
        scrollView = findViewById(R.id.activity_speaker_profile_scroll);
        presenterCompany = findViewById(R.id.user_profile_company);
        presenterPhoto = findViewById(R.id.user_profile_photo);
        presenterEmail = findViewById(R.id.user_profile_email);
        presenterName = findViewById(R.id.user_profile_name);
        presenterRole = findViewById(R.id.user_profile_role);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Reads every colour from ColorDataHolder again on each call, so it can be rerun at any time
     * after getViews. The photo tint is skipped when a real photo is shown, and the navigation
     * icon is rebuilt in the current navbar font colour.
     */
    private void setColors(){
        if (!hasPhoto){
            presenterPhoto.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        }
        presenterDescription.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        presenterCompany.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        scrollView.setBackgroundColor(ColorDataHolder.getInstance(activity).backgroundColor);
        presenterEmail.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        presenterName.setTextColor(ColorDataHolder.getInstance(activity).primaryColor);
        presenterRole.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        instagramIcon.setColorFilter(ColorDataHolder.getInstance(activity).accentColor);
        linkedinIcon.setColorFilter(ColorDataHolder.getInstance(activity).accentColor);

        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this,R.drawable.ic_arrow_back,ColorDataHolder.getInstance(activity).navbarFontColor));
        Utils.setColorStatusBarPrimaryColor(activity);


    }
}
