/*
 * Shows a splash screen in the app colors with a logo, checks that Google Play services can be
 * used, and after three seconds opens LoginActivity and closes itself. The logo's download URL is
 * read from shared preferences when cached; otherwise it is fetched from Firebase Storage, stored
 * under kSP_Logo and displayed. If Play services cannot be used, the platform's error dialog is
 * shown instead, and cancelling it closes the splash.
 */
package com.miralia.conafut2019.Login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.ImageLoaderAS;
import com.miralia.conafut2019.Utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    Activity activity = this;

    RelativeLayout activityContainer;
    ImageView logo;

    /**
     * Storage instance used only for the logo lookup.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance();
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ImageLoaderAS.getInstance(activity);
        // The defaults are set before ColorDataHolder is first asked for colors on the next lines.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.colors_default);
        Utils.setColorStatusDarkerColor(activity, ColorDataHolder.getInstance(activity).introBackgroundColor);
        activityContainer = (RelativeLayout) findViewById(R.id.activity_splash_screen);
        activityContainer.setBackgroundColor(ColorDataHolder.getInstance(activity).primaryColor);

        logo = (ImageView) findViewById(R.id.splashLogo);
        // The fetch below writes to this same file and key, so Storage is asked only while no URL
        // is cached, for example on first launch or after a failed fetch.
        SharedPreferences settings = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        String logoUrl = settings.getString("kSP_Logo", null);

        if (logoUrl != null) {
            ImageLoaderAS.getInstance(activity).displayImage(logoUrl, logo);
        } else {
            storage.getReference().child("/appImages")
                    .child("logo.jpg").getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            SharedPreferences pref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("kSP_Logo", uri.toString());
                            edit.apply();
                            ImageLoaderAS.getInstance(activity).displayImage(uri.toString(), logo);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed fetch is only logged; the logo view stays as the layout set it, and
                    // the fetch is not retried during this launch.
                    Log.d("Splash", "A");
                }
            });
        }

        // The move to the login screen is scheduled only when this returns SUCCESS.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) {
            // The TimerTask runs on the Timer's own background thread after 3000 ms and calls
            // startActivity and finish from there.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    activity.finish();
                }
            }, 3000);
        } else {
            // Request code 0; no timer exists in this branch, so onDestroy finds it null, and
            // cancelling the dialog finishes the splash.
            GoogleApiAvailability.getInstance().getErrorDialog(activity, status, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            }).show();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving or recreating the screen within the 3 seconds cancels the pending start, and
        // the timer's thread ends with it.
        if (timer != null) timer.cancel();
    }

}
