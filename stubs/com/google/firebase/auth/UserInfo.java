// Stand-in for the Firebase Auth UserInfo interface, written for this project: one provider's view of a user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();
    String getProviderId();
    String getEmail();
    String getDisplayName();
    Uri getPhotoUrl();
}
