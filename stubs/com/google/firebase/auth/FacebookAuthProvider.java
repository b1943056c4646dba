// Stand-in for the Firebase Auth Facebook provider, written for this project: wraps a Facebook access token.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() { }

    public static AuthCredential getCredential(String accessToken) { return new AuthCredential("facebook.com", accessToken); }
}
