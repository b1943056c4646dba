package com.miralia.conafut2019.ViewControllers.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's screens; each one sets its own Toolbar as action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
