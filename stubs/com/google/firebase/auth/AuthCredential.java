// Stand-in for the Firebase Auth credential, written for this project: a provider id and the token naming the account.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider, token;

    AuthCredential(String provider, String token) { this.provider = provider; this.token = token; }
}
