package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Collections;

/**
 * The Facebook app's part: answers the FacebookActivity request with a signed-in token. Sits in
 * this package to build LoginClient.Result, which is package-private.
 */
public final class FacebookAnswer {

    private FacebookAnswer() {
    }

    public static Intent tokenResult(Intent started, String token) {
        LoginClient.Request request = started.getBundleExtra("com.facebook.LoginFragment:Request")
                .getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user",
                Collections.singletonList("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                null, null, null);
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, accessToken));
    }
}
