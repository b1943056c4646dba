// Stand-in for the Firebase Analytics client, written for this project: logs each event and its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        private Event() { }
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        private Param() { }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() { }

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    /**
     * This stub only writes the event to Logcat; the real client queues it for upload.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder b = new StringBuilder(name).append(" {");
        if (params != null) for (String k : params.keySet()) b.append(' ').append(k).append('=').append(params.get(k));
        Log.i("FirebaseAnalytics", b.append(" }").toString());
    }
}
