/*
 * Shows the detail screen for one event, passed in as a ModelActivity parcelable extra. onCreate
 * looks up the views, applies theme colors, sizes the cover to 16:9 and then calls loadActivity.
 * loadActivity fills the text, speaker, cover, address, image-link, questions and polls rows, and
 * checks the polls in Firebase. The fields hasSpeakerPhoto and hasImage tell setColors which
 * images to tint. A broadcast receiver, registered only between onResume and onPause, calls
 * setColors again when the theme colors change.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.Managers.ActivityManager;
import com.miralia.conafut2019.Managers.NavigationCoordinator;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DateISO;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollsListActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Profiles.SpeakerProfileActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.QuestionsListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ActivityDetailActivity extends BaseActivity {

    private static final String TAG = "ActivityDetailActivity";

    /**
     * Extra keys used when starting other screens; onCreate reads the literal "activity", which
     * has the same value as INTENT_ARG_ACTIVITY.
     */
    public static final String INTENT_ARG_ACTIVITY_SNAPSHOT = "activity_snapshot";
    public static final String INTENT_ARG_ACTIVITY = "activity";
    private ModelActivity currentActivity;

    private Activity activity = this;

    private Toolbar toolbar;
    private TextView title;

    private ImageView coverPhoto, coverPhotoShadow;
    private ImageView speakerPhoto, addressIcon, mapLinkIcon, questionsIcon, pollsIcon;
    private TextView activityTitle;
    private TextView activityDay, activityMonth, activityHour, activityPlace;
    private TextView activityDescription, speakerName, speakerTitle, speakerRole, activityAddress;
    private TextView mapLinkText, questionsText, pollsText;
    private LinearLayout speakerFrame;
    private LinearLayout mapLinkLinearLayout, addressLinearLayout, questionsLinearLayout, pollsLinearLayout;
    private RelativeLayout coverLayout;

    private boolean hasSpeakerPhoto, hasImage;

    private ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // This must run before setColors, because setColors reads currentActivity.referenceKey and
        // would throw if the extra were missing.
        currentActivity = getIntent().getParcelableExtra("activity");

        getViews();
        // At this point hasSpeakerPhoto and hasImage are still false, so this first pass tints the
        // speaker photo and fills the cover with the translucent primary color; loadActivity then
        // replaces these where real images exist.
        setColors();

        setSupportActionBar(toolbar);
        title.setText(getResources().getString(R.string.activity));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Change icon color:
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this,
                R.drawable.ic_arrow_back,
                ColorDataHolder.getInstance(activity).navbarFontColor));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        ViewGroup.LayoutParams coverLayoutParams = coverLayout.getLayoutParams();
        double width = displaymetrics.widthPixels;
        // Dividing by 16/9 gives a 16:9 cover, for example 1080 px wide becomes 607.5, cast to 607
        // px tall.
        coverLayoutParams.height = (int)(width / (16.0 / 9.0));

        coverLayout.setLayoutParams(coverLayoutParams);

        loadActivity();

    }

    private void loadActivity() {

        activityTitle.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.NAME, activity));

        setStartDate(currentActivity.startDate);

        activityDescription.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.DESCRIPTION, activity));
        activityPlace.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.PLACEDESCRIPTION, activity));

        activityAddress.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.MAPA, activity));

        // With no speaker, the flag is set to true so that later setColors calls do not tint the
        // hidden photo.
        if(currentActivity.speakerName == null || currentActivity.speakerName.equals("")) {

            hasSpeakerPhoto = true;
            speakerTitle.setVisibility(View.GONE);
            speakerFrame.setVisibility(View.GONE);

        } else {

            speakerName.setText(currentActivity.speakerName);

            // Three cases: with no role only the company is shown (possibly empty); with a role
            // but no company only the localized role; with both, "Coach" and "Club" become "Coach
            // <at string> Club".
            if(currentActivity.speakerRole == null || currentActivity.speakerRole.equals("")) {

                speakerRole.setText(currentActivity.speakerCompany);

            } else if(currentActivity.speakerCompany == null || currentActivity.speakerCompany.equals("")) {

                speakerRole.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.SPEAKERROLE, activity));

            } else {

                speakerRole.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.SPEAKERROLE, activity)
                        + " "
                        + getResources().getString(R.string.at)
                        + " "
                        + currentActivity.speakerCompany);

            }

            // Only null counts as no photo here; an empty URL goes to the loader, where
            // showImageForEmptyUri shows the tinted placeholder.
            if(currentActivity.speakerImageUrl == null) {

                hasSpeakerPhoto = false;

                speakerPhoto.setImageResource(R.drawable.avatar);
                speakerPhoto.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);

            } else {

                hasSpeakerPhoto = true;

                Drawable placeholder = Utils.changeDrawableColor(activity, R.drawable.avatar, ColorDataHolder.getInstance(activity).fontColor);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .showImageForEmptyUri(placeholder)
                        .showImageOnLoading(placeholder)
                        .build();

                ImageLoader loader = ImageLoader.getInstance();

                loader.displayImage(currentActivity.speakerImageUrl, speakerPhoto, options);
                // Removes any tint that the earlier setColors pass put on the photo, so the loaded
                // picture shows in its real colors.
                speakerPhoto.clearColorFilter();

            }

            speakerFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(activity, SpeakerProfileActivity.class);

                    // Passes the speaker's id under "profile"; in the no-speaker branch this
                    // listener is never attached.
                    i.putExtra("profile", currentActivity.speakerId);
                    activity.startActivity(i);

                }
            });

        }

        // Alpha 64 of 255 is about 25% opacity; setColors builds the same drawable so the empty
        // cover looks the same after a color change.
        ColorDrawable colorDrawable = new ColorDrawable(ColorDataHolder.getInstance(activity).primaryColor);
        colorDrawable.setAlpha(64);
        if(currentActivity.imageUrl == null || currentActivity.imageUrl.equals("")) {

            coverPhoto.setImageDrawable(colorDrawable);
            hasImage = false;

        } else {

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(colorDrawable)
                .build();

            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(currentActivity.imageUrl, coverPhoto, options);

            hasImage = true;

        }


        // Visibility depends on the address text, but the map query uses the coordinates and the
        // title, for example "geo:0,0?q=40.4,-3.7(Title)".
        if(currentActivity.address == null || currentActivity.address.equals("")) {

            addressLinearLayout.setVisibility(View.GONE);

        } else {

            addressLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:0,0?q=%s,%s(%s)",
                            currentActivity.coordsLatitude,
                            currentActivity.coordsLongitude,
                            currentActivity.title));

                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricts the view intent to the Google Maps app instead of offering a
                    // chooser.
                    mapIntent.setPackage("com.google.android.apps.maps");

                    startActivity(mapIntent);

                }
            });

        }

        if(currentActivity.imgLinkUrl == null || currentActivity.imgLinkUrl.equals("")) {

            mapLinkLinearLayout.setVisibility(View.GONE);

        } else {

            mapLinkText.setText(currentActivity.getLocalString(ModelActivity.i18nStrings.IMAGELINKDESCRIPTION, activity));

            mapLinkLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the nested payload {config: {imageLink: url}} under extra "mapObj";
                    // the target screen is resolved by the implicit action name rather than by
                    // class.
                    HashMap<String, Object> imgLink = new HashMap<>();
                    HashMap<String, Object> full = new HashMap<>();

                    imgLink.put("imageLink", currentActivity.imgLinkUrl);
                    full.put("config", imgLink);

                    Intent i = new Intent();
                    i.setAction(NavigationCoordinator.ActivityTypes.PACKAGE + ".imageLink");
                    i.putExtra("mapObj", full);
                    startActivity(i);

                }
            });

        }


        // This row is always visible and clickable, unlike the optional address, link and poll
        // rows; it passes the whole activity under INTENT_ARG_ACTIVITY.
        questionsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, QuestionsListActivity.class);
                i.putExtra(ActivityDetailActivity.INTENT_ARG_ACTIVITY, currentActivity);
                startActivity(i);
            }
        });


        // hasPoll is a boxed Boolean, so null is treated as false.
        if(currentActivity.hasPoll == null || !currentActivity.hasPoll) {

            pollsLinearLayout.setVisibility(View.GONE);

        } else {
            // The row is shown right away but stays unclickable until the single read below finds
            // children under polls/<referenceKey>; if there are none it is hidden, and on a
            // cancelled read it stays visible with no listener.
            pollsLinearLayout.setVisibility(View.VISIBLE);
            String path = "polls/" + currentActivity.referenceKey;
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChildren()) {
                        pollsLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent(activity, PollsListActivity.class);
                                i.putExtra(ActivityDetailActivity.INTENT_ARG_ACTIVITY, currentActivity);
                                startActivity(i);

                            }
                        });
                    } else {
                        pollsLinearLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

    }

    /**
     * Formats the parsed date as "dd-MMM-HH:mm" and splits it on "-", for example 5 March 14:30
     * gives "05-Mar-14:30" and then ["05","Mar","14:30"]. The month name follows the default
     * locale.
     */
    public void setStartDate(String startDate) {

        Calendar date;
        try {

            date = DateISO.toCalendar(startDate);
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-HH:mm");
                String[] daySeparated = formatter.format(date.getTime()).split("-");

                activityDay.setText(daySeparated[0]);
                activityMonth.setText(daySeparated[1]);
                activityHour.setText(daySeparated[2]);


        } catch (Exception excecao) {

            Log.e(TAG, excecao.getMessage(), excecao);
            activityDay.setText("00");
            activityMonth.setText("Jan");
            activityHour.setText("00:00");

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Registration here is paired with unregistration in onPause, so only broadcasts that
        // arrive while the screen is resumed reach setColors.
        activity.registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }

    @Override
    public void onPause() {

        activity.unregisterReceiver(colorChange);
        super.onPause();

    }

    /**
     * Reapplies the whole theme each time "INTENT_COLOR_CHANGE" is broadcast.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setColors();

        }
    };

    /**
     * Must run after setContentView, since every lookup searches the inflated activity_detail
     * layout; the remaining methods assume these fields are non-null.
     */
    private void getViews() {

        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.toolbar_title);

        coverPhoto = findViewById(R.id.activityDetailCover);

        activityTitle = findViewById(R.id.activity_detail_title);

        activityDay = findViewById(R.id.activity_detail_day);
        activityMonth = findViewById(R.id.activity_detail_month);
        activityHour = findViewById(R.id.activity_detail_hour);
        activityPlace = findViewById(R.id.activity_detail_place);

        activityDescription = findViewById(R.id.activity_detail_description);
        activityAddress = findViewById(R.id.activity_detail_address_text);

        speakerTitle = findViewById(R.id.activity_detail_presenter_title);
        speakerName = findViewById(R.id.activity_detail_presenter_name);
        speakerRole = findViewById(R.id.activity_detail_presenter_role);

        speakerPhoto = findViewById(R.id.activity_detail_presenter_photo);
        speakerFrame = findViewById(R.id.activity_detail_presenter_frame);

        mapLinkLinearLayout = findViewById(R.id.activity_detail_maplink);
        addressLinearLayout = findViewById(R.id.activity_detail_address);
        questionsLinearLayout = findViewById(R.id.activity_detail_questions);
        pollsLinearLayout = findViewById(R.id.activity_detail_polls);

        coverLayout = findViewById(R.id.activity_detail_cover_layout);

        mapLinkIcon = findViewById(R.id.activity_detail_maplink_icon);
        mapLinkText = findViewById(R.id.activity_detail_maplink_text);
        addressIcon = findViewById(R.id.activity_detail_address_icon);

        questionsIcon = findViewById(R.id.activity_detail_questions_icon);
        questionsText = findViewById(R.id.activity_detail_questions_text);
        pollsIcon = findViewById(R.id.activity_detail_polls_icon);
        pollsText = findViewById(R.id.activity_detail_polls_text);

        coverPhotoShadow = findViewById(R.id.activityDetailShadow);

    }

    /**
     * Reads the current colors from ColorDataHolder each time, so it can be called repeatedly.
     * Text over the cover stays white on top of a shadow tinted with the primary color. Body text
     * uses fontColor, and icons use lighter(fontColor, 0.6f).
     */
    private void setColors() {

        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        int fontColor = ColorDataHolder.getInstance(activity).fontColor;

        // Only the default avatar is tinted; a loaded speaker photo, or the hidden one when there
        // is no speaker, keeps its colors.
        if(!hasSpeakerPhoto) {

            speakerPhoto.setColorFilter(fontColor);

        }

        // Only an empty cover is repainted, so a loaded cover image is not replaced.
        if(!hasImage) {

            ColorDrawable colorDrawable = new ColorDrawable(ColorDataHolder.getInstance(activity).primaryColor);
            colorDrawable.setAlpha(64);
            coverPhoto.setImageDrawable(colorDrawable);

        }

        activityTitle.setTextColor(Color.WHITE);
        activityDay.setTextColor(Color.WHITE);
        activityMonth.setTextColor(Color.WHITE);
        activityHour.setTextColor(Color.WHITE);
        activityPlace.setTextColor(Color.WHITE);

        coverPhotoShadow.setColorFilter(ColorDataHolder.getInstance(activity).primaryColor);

        activityDescription.setTextColor(fontColor);
        activityAddress.setTextColor(fontColor);
        speakerTitle.setTextColor(fontColor);
        speakerName.setTextColor(fontColor);
        speakerRole.setTextColor(fontColor);

        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        Utils.setColorStatusBarPrimaryColor(activity);

        mapLinkIcon.setColorFilter(ColorDataHolder.lighter(fontColor, 0.6f));
        mapLinkText.setTextColor(fontColor);
        addressIcon.setColorFilter(ColorDataHolder.lighter(fontColor, 0.6f));

        questionsIcon.setColorFilter(ColorDataHolder.lighter(fontColor, 0.6f));
        questionsText.setTextColor(fontColor);

        pollsIcon.setColorFilter(ColorDataHolder.lighter(fontColor, 0.6f));
        pollsText.setTextColor(fontColor);

        // A new ActivityManager is created and getQuestion is called on every run, including each
        // color-change broadcast, not only on create.
        activityManager = new ActivityManager();
        activityManager.getQuestion(currentActivity.referenceKey);

    }

}
