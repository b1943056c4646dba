// Stand-in for the Firebase Auth Google provider, written for this project: wraps a Google ID token
// (or the access token when there is no ID token).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() { }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
