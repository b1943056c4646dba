// Stand-in for the Firebase Auth user, written for this project: one in-memory account of FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps one account's uid, profile, provider and password in memory, and each write checks with
 * FirebaseAuth that the account still exists; unlike the Firebase client, updatePassword and
 * delete never fail for want of a recent sign-in.
 */
public class FirebaseUser implements UserInfo {

    private final String uid, email, displayName;
    private final Uri photoUrl;
    final String provider, providerUid;
    String password, credentialKey;

    FirebaseUser(String uid, String provider, String providerUid, String email, String displayName, Uri photoUrl) {
        this.uid = uid; this.provider = provider; this.providerUid = providerUid;
        this.email = email; this.displayName = displayName; this.photoUrl = photoUrl;
    }

    @Override public String getUid() { return uid; }
    @Override public String getProviderId() { return "firebase"; }
    @Override public String getEmail() { return email; }
    @Override public String getDisplayName() { return displayName; }
    @Override public Uri getPhotoUrl() { return photoUrl; }

    /** Entry 0 is this user under the "firebase" provider; entry 1 the provider used to sign in. */
    public List<? extends UserInfo> getProviderData() {
        return Arrays.asList(this, new Provider(provider, providerUid, email, displayName, photoUrl));
    }

    public Task<Void> updatePassword(String newPassword) {
        if (!FirebaseAuth.getInstance().exists(this)) return FirebaseAuth.fail("This account no longer exists.");
        if (newPassword == null || newPassword.length() < 6)
            return FirebaseAuth.fail("The password must be at least 6 characters long.");
        password = newPassword;
        return FirebaseAuth.done(null);
    }

    public Task<Void> delete() {
        if (!FirebaseAuth.getInstance().exists(this)) return FirebaseAuth.fail("This account no longer exists.");
        FirebaseAuth.getInstance().remove(this);
        return FirebaseAuth.done(null);
    }

    private static final class Provider implements UserInfo {
        private final String providerId, uid, email, displayName;
        private final Uri photoUrl;

        Provider(String providerId, String uid, String email, String displayName, Uri photoUrl) {
            this.providerId = providerId; this.uid = uid; this.email = email;
            this.displayName = displayName; this.photoUrl = photoUrl;
        }

        @Override public String getUid() { return uid; }
        @Override public String getProviderId() { return providerId; }
        @Override public String getEmail() { return email; }
        @Override public String getDisplayName() { return displayName; }
        @Override public Uri getPhotoUrl() { return photoUrl; }
    }
}
