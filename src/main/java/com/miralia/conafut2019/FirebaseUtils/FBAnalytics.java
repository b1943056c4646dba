/*
 * Sends Firebase Analytics events: screen openings and app actions are both logged as
 * SELECT_CONTENT with the tag as item id and name, told apart only by the content type
 * "ScreenOpened" or "AppAction", while login and sign-up are logged as their standard events with
 * an empty bundle. Each call fetches the analytics instance for the given activity and keeps no
 * state.
 */
package com.miralia.conafut2019.FirebaseUtils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FBAnalytics {
    static public void sendScreenEvent(String TAG, Activity activity){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ScreenOpened");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    static public void sendActionEvent(String TAG, Activity activity){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AppAction");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    static public void sendLoginEvent(Activity activity){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    static public void sendSignupEvent(Activity activity){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }
}
