/*
 * Shows the settings screen. Change password opens ChangePasswordActivity. Logout clears both the
 * Firebase Auth session and the Facebook login, then starts LoginActivity in a fresh task. Policy,
 * terms and help each log an "Informative" analytics event and open a web page through an
 * ACTION_VIEW intent. Colours follow the same broadcast pattern as the change-password screen:
 * setColors runs in onCreate and on each "INTENT_COLOR_CHANGE" received while the screen is
 * resumed.
 */
package com.miralia.conafut2019.ViewControllers.Activities.Settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.Login.LoginActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Used only by the logout handler, to sign the user out.
     */
    private FirebaseAuth mAuth;
    private TextView changePassword;
    private TextView eventName;
    private TextView logout;
    private TextView policy;
    private TextView terms;
    private TextView help;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    Activity activity = this;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mAuth = FirebaseAuth.getInstance();

        // Must run before setColors and setSupportActionBar, which both dereference the fields it
        // fills.
        getViews();

        setColors();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow uses navbarFontColor because this toolbar is painted with primaryColor,
        // unlike the background-coloured toolbar on the change-password screen.
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back,
                ColorDataHolder.getInstance(activity).navbarFontColor));
        toolbarTitle.setText(getResources().getString(R.string.settings));

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sign-outs run before the navigation, so the Firebase session and the
                // Facebook login are both cleared by the time LoginActivity starts.
                mAuth.signOut();
                LoginManager.getInstance().logOut();
                Intent intent = new Intent(SettingsActivity.this,LoginActivity.class);
                // startActivities adds FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK to the
                // first intent. This clears the existing back stack, so Back from the login screen
                // cannot return to settings or other signed-in screens.
                TaskStackBuilder.create(SettingsActivity.this).addNextIntent(intent).startActivities();
            }
        });

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three link handlers send the same "Informative" label, so the event itself
                // does not record which link was tapped.
                FBAnalytics.sendActionEvent("Informative", activity);
                Uri uri = Uri.parse("http://www.appmaker.example/privacy-policy.html");
                // ACTION_VIEW with a web URI hands the page to whichever app handles it, usually a
                // browser, outside this app.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FBAnalytics.sendActionEvent("Informative", activity);
                Uri uri = Uri.parse("http://www.appmaker.example/terms-of-use.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FBAnalytics.sendActionEvent("Informative", activity);
                Uri uri = Uri.parse("https://www.appmaker.example/ajuda");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Finishing returns to the screen
        // below, and true marks the tap as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so the two calls stay paired and colour updates
        // arrive only while the screen is visible.
        registerReceiver(colorChange, new IntentFilter("INTENT_COLOR_CHANGE"));
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(colorChange);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Built when the activity is constructed, so it is ready before the first onResume registers
     * it.
     */
    private BroadcastReceiver colorChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setColors();
        }
    };

    private void getViews() {
        changePassword = (TextView) findViewById(R.id.settingsChangePassword);
        // eventName is only looked up here and recoloured in setColors; this class sets no text or
        // listener on it.
        eventName = (TextView) findViewById(R.id.settingsEventName);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        logout = (TextView) findViewById(R.id.settingsLogout);
        policy = (TextView) findViewById(R.id.settingsPolicy);
        terms = (TextView) findViewById(R.id.settingsTerms);
        help = (TextView) findViewById(R.id.settingsHelp);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setColors() {
        // fontColor is read once and applied to all six text entries below.
        int fontColor = ColorDataHolder.getInstance(activity).fontColor;

        toolbar.setBackgroundColor(ColorDataHolder.getInstance(this).primaryColor);
        toolbarTitle.setTextColor(ColorDataHolder.getInstance(activity).navbarFontColor);
        toolbar.setNavigationIcon(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back,
                ColorDataHolder.getInstance(activity).navbarFontColor));
        // The status bar is set through the helper for the primary colour, to match the
        // primaryColor toolbar painted above.
        Utils.setColorStatusBarPrimaryColor(this);
        changePassword.setTextColor(fontColor);
        eventName.setTextColor(fontColor);
        logout.setTextColor(fontColor);
        policy.setTextColor(fontColor);
        terms.setTextColor(fontColor);
        help.setTextColor(fontColor);
    }
}
