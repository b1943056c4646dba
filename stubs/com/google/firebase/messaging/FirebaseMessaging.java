// Stand-in for the Firebase Cloud Messaging client, written for this project: logs topic subscriptions.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() { }

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void subscribeToTopic(String topic) { Log.i("FirebaseMessaging", "subscribeToTopic: " + topic); }
}
