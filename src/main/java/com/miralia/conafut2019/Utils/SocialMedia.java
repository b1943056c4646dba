package com.miralia.conafut2019.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens social network pages in whatever app handles the link.
 */
public class SocialMedia {

    /**
     * @param page a page id or name, or a whole address
     */
    public static void openFacebookPage(Context context, String page) {
        open(context, page.contains("/") ? Utils.parseUriProtocol(page)
                : Uri.parse("https://www.facebook.com/" + page));
    }

    public static void openInstagramProfile(Context context, String user) {
        open(context, user.contains("/") ? Utils.parseUriProtocol(user)
                : Uri.parse("https://www.instagram.com/" + user.replaceFirst("^@", "")));
    }

    public static void openLinkedinPage(Context context, String url) {
        open(context, Utils.parseUriProtocol(url));
    }

    private static void open(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
