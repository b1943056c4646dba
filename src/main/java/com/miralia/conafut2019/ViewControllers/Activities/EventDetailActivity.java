/*
 * Shows one event's detail page from a serialized map passed under "mapObj". The map's "pageInfo"
 * entry supplies the title, description, cover image, date range and social links, and it is also
 * handed to AdapterEventDetail for the list below. onCreate finds the views, applies theme colors,
 * sizes the cover to a 16:9 band and then loads the map. onSaveInstanceState writes the same map
 * back, so a recreated activity reads it from the saved state. While the screen is resumed, a
 * color-change broadcast refreshes the adapter and reapplies the colors.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miralia.conafut2019.Adapters.AdapterEventDetail;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.FirebaseUtils.i18nUtil;
import com.miralia.conafut2019.PhoneCallActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.DateISO;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class EventDetailActivity extends PhoneCallActivity {
    /**
     * Keys read from the passed map. FACEBOOK and INSTAGRAM are also reused as inner keys of the
     * nested link maps, and CFG names the level between them.
     */
    private static final String PREFIX = "pageInfo";
    private static final String CFG = "config";
    private static final String NAME = "title";
    private static final String DESCRIPTION = "description";
    private static final String BG_IMAGE = "mainImage";
    private static final String INSTAGRAM = "instagramLink";
    private static final String FACEBOOK = "facebookLink";

    private HashMap<String , Object> pageInfo;
    private HashMap<String , Object> config;
    private Activity activity = this;

    private FrameLayout coverLayout;
    private ImageView imageBackground;
    private TextView name;
    private TextView description;
    private LinearLayout dateLinearLayout;
    private RecyclerView eventRecycler;
    private ImageView instagramButton;
    private ImageView facebookButton;
    private ImageView dateImageView;
    private TextView dateTextView;
    /**
     * Set to true once a remote cover image is requested, so later setColors calls keep that image
     * instead of resetting it to the bundled background.
     */
    private boolean hasPhoto;

    private TextView toolbarTitle;
    private Toolbar toolbar;

    private AdapterEventDetail adapterEvent;

    /**
     * Registered only between onResume and onPause. On a color change it rebinds the list rows and
     * repaints the header views.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapterEvent.notifyDataSetChanged();
            setColors();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        getViews();

        // Runs before loadParameters, while hasPhoto is still false, so the bundled background is
        // shown first and is then replaced if the page has a cover image.
        setColors();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        toolbarTitle.setText(getResources().getString(R.string.info));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
        // Height for a 16:9 cover spanning the screen width: for a display 1080 pixels wide this
        // is 1080 / 1.777… = 607.5, truncated to 607.
        layoutParams.height =  (int) (metrics.widthPixels / (16.0/9));

        coverLayout.setLayoutParams(layoutParams);

        eventRecycler.setLayoutManager(new LinearLayoutManager(activity));

        // Must come before the adapter is created, because it fills pageInfo, which the adapter is
        // built from.
        loadParameters(savedInstanceState);

        adapterEvent = new AdapterEventDetail(pageInfo);

        eventRecycler.setAdapter(adapterEvent);
    }

    private void loadParameters(Bundle savedInstanceState) {
        Bundle bundle;
        // A first launch reads the intent extras; after recreation the saved state is used, which
        // onSaveInstanceState filled under the same key.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        } else {
            bundle = savedInstanceState;
        }

        config = (HashMap<String, Object>) bundle.getSerializable("mapObj");

        // pageInfo is null when the map has no "pageInfo" entry; in that case the text and image
        // views keep their layout contents.
        pageInfo = (HashMap<String, Object>) config.get(PREFIX);

        if(pageInfo != null) {
            name.setText(i18nUtil.getString(pageInfo, NAME, activity));
            description.setText(i18nUtil.getString(pageInfo, DESCRIPTION, activity));
            // Placeholder tint shown while the cover downloads: the primary color at alpha 64 out
            // of 255, about a quarter opacity.
            ColorDrawable defaultDrawable = new ColorDrawable(ColorDataHolder.getInstance(activity).primaryColor);
            defaultDrawable.setAlpha(64);
            if(pageInfo.containsKey(BG_IMAGE)) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(defaultDrawable)
                        .build();
                ImageLoader.getInstance().displayImage((String) pageInfo.get(BG_IMAGE), imageBackground, options);
                hasPhoto = true;
            } else {
                imageBackground.setImageResource(R.drawable.background);
                hasPhoto = false;
            }

            socialMediaButtons();


            //event date
            String startDate = "";
            String endDate = "";

            if (pageInfo.containsKey("startDate")) {
                startDate = formatDate(pageInfo.get("startDate").toString());
            }
            if (pageInfo.containsKey("endDate")) {
                endDate = formatDate(pageInfo.get("endDate").toString());
            }
            // An absent or unparsable start date hides the whole date row, because formatDate
            // returns an empty string on a parse failure. A start date alone is shown by itself;
            // otherwise both dates are shown as "start - end".
            if (startDate.equals("")) {
                dateLinearLayout.setVisibility(View.GONE);
            }
            else  if (endDate.equals("")) {
                dateTextView.setText(startDate);
            }
            else dateTextView.setText(startDate + " - " + endDate);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mapObj", config);
    }

    /**
     * Reduces an ISO timestamp to day/month. A time on day 5 of month 3 at 14:30 formats as
     * "05-03-14:30", and splitting on "-" gives ["05", "03", "14:30"], so the result is "05/03".
     * The hour is formatted but then discarded. A ParseException is logged and yields an empty
     * string, which callers treat as no date.
     */
    public String formatDate(String isoDate) {
        try {
            Calendar cal = DateISO.toCalendar(isoDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-HH:mm");
            String s[] = sdf.format(cal.getTime()).split("-");
            return s[0] + "/" + s[1];
        } catch (ParseException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            return "";
        }
    }
    /**
     * Each link is read from a three-level nested map, pageInfo[key]["config"][key][key], with the
     * same key at the outer and inner levels. A missing key hides its button instead of wiring a
     * click handler.
     */
    private void socialMediaButtons() {
        if(pageInfo.containsKey(FACEBOOK)) {
            final String url = (String) ((HashMap) ((HashMap) ((HashMap) pageInfo.get(FACEBOOK)).get(CFG)).get(FACEBOOK)).get(FACEBOOK);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialMedia.openFacebookPage(activity, url);
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        if(pageInfo.containsKey(INSTAGRAM)) {
            final String user = (String) ((HashMap) ((HashMap) ((HashMap) pageInfo.get(INSTAGRAM)).get(CFG)).get(INSTAGRAM)).get(INSTAGRAM);
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialMedia.openInstagramProfile(activity, user);
                }
            });
        } else {
            instagramButton.setVisibility(View.GONE);
        }
    }


    /**
     * The toolbar's up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Background for the Facebook icon: a fill in the theme font color with corners rounded by 10
     * pixels. The Instagram icon is tinted instead.
     */
    private GradientDrawable roundedShape() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(ColorDataHolder.getInstance(activity).fontColor);
        return gradientDrawable;
    }

    private void getViews() {
        coverLayout = (FrameLayout) findViewById(R.id.activity_event_cover_layout);
        dateLinearLayout = (LinearLayout) findViewById(R.id.activity_event_date);
        facebookButton = (ImageView) findViewById(R.id.activity_event_facebook);
        dateImageView = (ImageView) findViewById(R.id.activity_event_date_icon);
        eventRecycler = (RecyclerView) findViewById(R.id.activity_event_links);
        description = (TextView) findViewById(R.id.activity_event_description);
        instagramButton = (ImageView) findViewById(R.id.activity_event_insta);
        dateTextView = (TextView) findViewById(R.id.activity_event_date_text);
        imageBackground = (ImageView) findViewById(R.id.activity_event_cover);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        name = (TextView) findViewById(R.id.activity_event_name);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Reads its colors from the ColorDataHolder singleton, so calling it again after a theme
     * change repaints the views. It runs from onCreate and from the color-change receiver.
     */
    private void setColors() {
        int fontColor = ColorDataHolder.getInstance(activity).fontColor;

        if(!hasPhoto) {
            imageBackground.setImageResource(R.drawable.background);
        }
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        // The date icon uses a lighter shade of the font color, with a factor of 0.6 passed to
        // ColorDataHolder.lighter.
        dateImageView.setColorFilter(ColorDataHolder.lighter(fontColor, 0.6f));

        instagramButton.setColorFilter(fontColor);

        dateTextView.setTextColor(fontColor);
        description.setTextColor(fontColor);
        toolbar.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);
        name.setTextColor(ColorDataHolder.getInstance(activity).primaryColor);

        Utils.setColorStatusBarPrimaryColor(activity);
        facebookButton.setBackground(roundedShape());
    }

    @Override
    public void onResume(){
        // Paired with the unregister in onPause, so the receiver is registered exactly while the
        // screen is in the foreground. A screen event is also sent to analytics on every resume.
        activity.registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();

        FBAnalytics.sendScreenEvent(this.getClass().getSimpleName(), this);
        Log.d("SCREEN NAME", this.getClass().getSimpleName());
    }

    @Override
    public void onPause(){
        activity.unregisterReceiver(colorChange);
        super.onPause();
    }
}
