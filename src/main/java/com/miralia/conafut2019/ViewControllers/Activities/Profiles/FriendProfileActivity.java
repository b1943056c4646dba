/*
 * Displays another user's profile, loaded by the uid in the intent extra "uid". A Firebase value
 * listener on that user replaces the user field on every update. It then either renders the
 * profile or, if sign-up is incomplete, shows a dialog that closes the screen. Each render
 * rebuilds a row of contact icons for LinkedIn, e-mail and phone; phone taps go through the
 * inherited prepareCall and showCallDialog. Theme colors come from ColorDataHolder and are
 * re-applied on a color-change broadcast while resumed. The hasPhoto flag decides whether the
 * avatar gets tinted.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Profiles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Managers.UserManager;
import com.miralia.conafut2019.Models.ModelUser;
import com.miralia.conafut2019.PhoneCallActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DialogUtils;
import com.miralia.conafut2019.Utils.FieldValidator;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;

public class FriendProfileActivity extends PhoneCallActivity
{
    public static final String INTENT_ARG_USER = "user";

    Activity activity = this;

    /**
     * Replaced on every listener callback; the icon click handlers read this field at click time,
     * so they act on the latest snapshot.
     */
    ModelUser user;
    /**
     * onDestroy asks this manager for the same uid reference again in order to detach the listener
     * attached in getFProfile.
     */
    UserManager userManager = new UserManager();

    KProgressHUD loading;

    private TextView presenterName;
    private TextView presenterRole;
    private TextView presenterEmail;
    private TextView presenterSite;
    private TextView presenterCompany;
    private TextView presenterDescription;

    ScrollView scrollView;

    LinearLayout socialMedias;

    private ImageView presenterPhoto;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private FirebaseAuth auth;
    /**
     * Stays false until loadUserView finds an imageUrl; setColors tints the avatar only while it
     * is false, so a downloaded photo keeps its own colors.
     */
    private boolean hasPhoto;
    private String uid;
    /** Attached in getFProfile and removed in onDestroy. */
    private ValueEventListener profileListener;

    /**
     * Re-tints both the static views and whatever icons the last render added to the contact row.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            setColors();
            setSocialMediaColors();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);

        loading = KProgressHUD.create(activity)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        getViews();
        // Runs before any profile has loaded, when hasPhoto is still false, so the default avatar
        // is tinted from the start.
        setColors();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        toolbarTitle.setText(getResources().getString(R.string.profile));

        auth = FirebaseAuth.getInstance();
        uid = getIntent().getStringExtra("uid");

        getFProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //---------- LOAD USER INFO  ---------//

    private void loadUserView()
    {
        // getDimension returns pixels as a float, and the cast truncates them to a whole pixel
        // count for the icon's width and height.
        int socialMediaIconSize = (int) getResources().getDimension(R.dimen._25sdp);

        presenterName.setText(user.name);
        presenterCompany.setText(user.company);
        presenterRole.setText(user.role);
        presenterEmail.setText(user.email);
        presenterSite.setText(user.site);
        presenterDescription.setText(user.bio);

        // The site line is hidden when the site is null or empty.
        if (user.site == null || user.site.equals(""))
        {
            presenterSite.setVisibility(View.GONE);
        }

        // A null URL uses the local avatar tinted with fontColor. Any other value, including an
        // empty string, goes to ImageLoader, which shows the tinted placeholder while loading or
        // for an empty URI.
        if(user.imageUrl == null){
            presenterPhoto.setImageResource(R.drawable.avatar);

            presenterPhoto.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);

            hasPhoto = false;
        }
        else{
            Drawable placeholderDrawable = Utils.changeDrawableColor(activity, R.drawable.avatar, ColorDataHolder.getInstance(activity).fontColor);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .showImageForEmptyUri(placeholderDrawable)
                    .showImageOnLoading(placeholderDrawable)
                    .build();

            ImageLoader.getInstance().displayImage(user.imageUrl, presenterPhoto, options);

            // Removes any tint left from the placeholder branch of an earlier render or from
            // setColors.
            presenterPhoto.clearColorFilter();

            hasPhoto = true;
        }

        // loadUserView can run once per database update, so the row is cleared first; without
        // this, each update would append a duplicate set of icons.
        socialMedias.removeAllViews();
        // Each contact icon is added only when its field is non-null and non-empty, so the row can
        // hold anywhere from zero to three icons.
        if (user.linkedin != null && !user.linkedin.equals(""))
        {
            final ImageView imgLinkedin = (ImageView) getLayoutInflater().inflate(R.layout.item_social_media, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(socialMediaIconSize, socialMediaIconSize);
            layoutParams.setMargins(5, 5, 20, 5);
            imgLinkedin.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imgLinkedin.setLayoutParams(layoutParams);
            imgLinkedin.setImageResource(R.drawable.ic_linkedin_01);
            // Tinted with fontColor, like the other icons, so that setSocialMediaColors can later
            // re-tint every child of the row uniformly.
            imgLinkedin.setColorFilter(ColorDataHolder.getInstance(FriendProfileActivity.this).fontColor);
            imgLinkedin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SocialMedia.openLinkedinPage(activity, user.linkedin);
                }
            });
            socialMedias.addView(imgLinkedin);
        }

        if (user.email != null && !user.email.equals(""))
        {
            final ImageView imgEmail = (ImageView) getLayoutInflater().inflate(R.layout.item_social_media, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(socialMediaIconSize, socialMediaIconSize);
            layoutParams.setMargins(5, 5, 20, 5);
            imgEmail.setLayoutParams(layoutParams);
            imgEmail.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imgEmail.setImageResource(R.drawable.ic_email);
            imgEmail.setColorFilter(ColorDataHolder.getInstance(FriendProfileActivity.this).fontColor);
            imgEmail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ACTION_SENDTO with a mailto: URI, offered through a chooser; if no app can
                    // handle it, the ActivityNotFoundException is caught and a short toast is
                    // shown.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/plain");
                    intent.setData(Uri.parse("mailto:" + user.email));

                    try
                    {
                        activity.startActivity(Intent.createChooser(intent, "Send e-mail to"));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(activity, "There is no e-mail application installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            socialMedias.addView(imgEmail);
        }

        if (user.phone != null && !user.phone.equals(""))
        {
            final ImageView imgPhone = (ImageView) getLayoutInflater().inflate(R.layout.item_social_media, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(socialMediaIconSize, socialMediaIconSize);
            layoutParams.setMargins(5, 5, 20, 5);
            imgPhone.setLayoutParams(layoutParams);
            imgPhone.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgPhone.setImageResource(R.drawable.ic_phone);
            imgPhone.setColorFilter(ColorDataHolder.getInstance(FriendProfileActivity.this).fontColor);
            imgPhone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // For a phone of "5511999999999" this link becomes "tel:5511999999999".
                    // prepareCall receives it along with a title and a prompt naming the user, and
                    // must run before showCallDialog.
                    String linkToOpen = "tel:" + user.phone;

                    prepareCall(linkToOpen, "Contato", "Deseja ligar para " + user.name + "?");
                    showCallDialog();
                }
            });
            socialMedias.addView(imgPhone);
        }
    }

    //---------- GET FRIENDS PROFILE FROM DB ----------//

    private void getFProfile()
    {
        // Dismissed in either listener callback, whichever arrives first.
        loading.show();

        // addValueEventListener fires with the current value and again on every later change to
        // this user, until onDestroy removes it. So this callback, and loadUserView, can run more
        // than once.
        profileListener = userManager.getUserById(uid).addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot userSnap) {
                if(userSnap != null){
                    // The snapshot is mapped onto ModelUser before validation, so the click
                    // handlers see this version even if the dialog branch is taken.
                    user = userSnap.getValue(ModelUser.class);
                    loading.dismiss();

                    // Only profiles that pass FieldValidator's sign-up check are rendered;
                    // otherwise the user gets a dialog whose OK button closes this screen.
                    if(FieldValidator.isSignUpComplete(userSnap)){
                        loadUserView();
                    }
                    else{
                        DialogUtils.show(activity, R.string.unavailable_profile, new DialogUtils.DialogCallback() {
                            @Override
                            public void onClickOk() {
                                activity.finish();
                            }
                        });
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a cancelled read only the HUD is dismissed, so the views keep whatever the
                // last successful load put in them.
                loading.dismiss();
            }
        });
    }

    @Override
    public void onResume()
    {
        // The receiver is registered only between onResume and onPause; each resume also logs a
        // screen event under the class's simple name.
        activity.registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
        FBAnalytics.sendScreenEvent(getClass().getSimpleName(), this);
        Log.d("SCREEN NAME", getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        activity.unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Detaches the listener so that later updates to this user no longer render views or open
        // dialogs on a destroyed screen.
        userManager.getUserById(uid).removeEventListener(profileListener);
        super.onDestroy();
    }

    //---------- GET VIEWS ---------//

    private void getViews(){
        presenterDescription = findViewById(R.id.user_profile_description);
        scrollView = findViewById(R.id.activity_friend_profile_scroll);
        presenterCompany = findViewById(R.id.user_profile_company);
        socialMedias = findViewById(R.id.friendProfileMidias);
        presenterPhoto = findViewById(R.id.user_profile_photo);
        presenterEmail = findViewById(R.id.user_profile_email);
        presenterSite = findViewById(R.id.user_profile_site);
        presenterRole = findViewById(R.id.user_profile_role);
        presenterName = findViewById(R.id.user_profile_name);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
    }

    //---------- SET COLORS ----------//

    private void setColors(){
        // The avatar is re-tinted only when it shows the local placeholder, so a downloaded photo
        // is left untouched.
        if(!hasPhoto){
            presenterPhoto.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        }

        presenterDescription.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        presenterCompany.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        presenterEmail.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        presenterSite.setTextColor(ColorDataHolder.getInstance(activity).fontColor);
        presenterRole.setTextColor(ColorDataHolder.getInstance(activity).fontColor);

        // The name uses primaryColor, while the other text fields use fontColor.
        presenterName.setTextColor(ColorDataHolder.getInstance(activity).primaryColor);

        scrollView.setBackgroundColor(ColorDataHolder.getInstance(FriendProfileActivity.this).backgroundColor);

        toolbar.setBackgroundColor(ColorDataHolder.getInstance(FriendProfileActivity.this).primaryColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(FriendProfileActivity.this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);

        Utils.setColorStatusBarPrimaryColor(activity);
    }

    /**
     * After any load, the row holds only the ImageViews that loadUserView added, which is what
     * makes the cast below hold.
     */
    private void setSocialMediaColors()
    {
        int socialMediaNumber = socialMedias.getChildCount();
        for( int i = 0 ; i < socialMediaNumber ; i++ )
        {
            ImageView image = (ImageView) socialMedias.getChildAt( i );
            image.setColorFilter(ColorDataHolder.getInstance(activity).fontColor);
        }
    }
}
