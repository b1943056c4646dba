// Stand-in for the Firebase Cloud Messaging message, written for this project: the extras of the
// intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) { this.data = data != null ? data : new Bundle(); }

    @Override public String toString() { return "RemoteMessage" + data; }
}
