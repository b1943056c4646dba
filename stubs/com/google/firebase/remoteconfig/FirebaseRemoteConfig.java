// Stand-in for the Firebase Remote Config client, written for this project: logs the defaults resource it is given.
package com.google.firebase.remoteconfig;

import android.util.Log;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() { }

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public void setDefaults(int resourceId) { Log.i("FirebaseRemoteConfig", "setDefaults: 0x" + Integer.toHexString(resourceId)); }
}
