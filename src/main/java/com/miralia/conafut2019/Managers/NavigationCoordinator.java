/*
 * Turns a menu item map into navigation. The map holds a pageType string and a config map, and the
 * config usually holds a sub-map keyed by that same page type. Depending on the type, navigate
 * opens a URL, an in-app screen reached by an action string built from the package name, a maps
 * app, a phone-call dialog, a mail chooser, or a social media page. Static helpers map the same
 * page types to icon drawables and to a sort rank. The ActivityTypes constants are the keys all
 * three switches match on, and one shared instance is handed out by getInstance.
 */
package com.miralia.conafut2019.Managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;
import com.miralia.conafut2019.PhoneCallActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.SocialMedia;
import com.miralia.conafut2019.Utils.Utils;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.ActivitiesPollsList;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.ActivitiesQuestionsList;

import java.util.HashMap;
import java.util.Locale;

public class NavigationCoordinator {
    private static final String TAG = NavigationCoordinator.class.getSimpleName();

    /**
     * Intent extra key under which the whole config map is passed to screens opened by action
     * string.
     */
    public static final String PARAM_MAP_OBJ = "mapObj";
    private static NavigationCoordinator instance = null;

    private NavigationCoordinator() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NavigationCoordinator getInstance() {
        if (instance == null) {
            instance = new NavigationCoordinator();
        }
        return instance;
    }

    public interface ActivityTypes {
        /**
         * Computed once, when this interface is first initialized, from the application context
         * held by the Facebook SDK. The action strings used in navigate are built from it.
         */
        public static final String PACKAGE = FacebookSdk.getApplicationContext().getPackageName();
        // Pages config Types
        public static final String SPEAKERS = "speakers";
        public static final String PAGE_INFO = "pageInfo";
        public static final String SETTINGS = "settings";
        public static final String SPONSORS = "sponsors";
        public static final String COMPANIES = "companies";
        public static final String IMAGE_LINK = "imageLink";
        public static final String MAP_LINK = "mapLink";
        public static final String EXTERNAL_LINK = "externalLink";
        public static final String PHONE_CALL_LINK = "phoneCallLink";
        public static final String MAIL_LINK = "mailLink";
        public static final String QUESTIONS = "questions";
        public static final String POLLS = "polls";
        public static final String ACTIVITY_LINK = "activityLink";
        public static final String FACEBOOK_LINK = "facebookLink";
        public static final String INSTAGRAM_LINK = "instagramLink";
    }

    /**
     * Reads pageType and config from the item and dispatches on pageType. A null pageType returns
     * at once. A type that matches no case falls out of the switch with no effect. Each branch
     * that reads config expects the nested sub-map described for it below.
     */
    public void navigate(Context context, HashMap<String, Object> menuItem) {
        String pageType = (String) menuItem.get("pageType");
        HashMap<String, Object> config = (HashMap<String, Object>) menuItem.get("config");

        if (pageType == null) return;

        Intent intent;
        switch (pageType) {
            case ActivityTypes.EXTERNAL_LINK:
                FBAnalytics.sendActionEvent("External Link", (AppCompatActivity) context);
                // The URL is nested at config -> externalLink -> url. It goes through
                // Utils.parseUriProtocol before being opened with ACTION_VIEW.
                String url = (String) ((HashMap<String, Object>) config.get(ActivityTypes.EXTERNAL_LINK)).get("url");
                Uri uri = Utils.parseUriProtocol(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                break;
            // All six types open whichever activity handles the action "<package>.<pageType>". For
            // example, "sponsors" becomes PACKAGE + ".sponsors". The whole config map rides along
            // as the mapObj extra. If no activity handles the action, only an error is logged.
            case ActivityTypes.SPEAKERS:
            case ActivityTypes.PAGE_INFO:
            case ActivityTypes.SETTINGS:
            case ActivityTypes.SPONSORS:
            case ActivityTypes.COMPANIES:
            case ActivityTypes.IMAGE_LINK:
                try {
                    intent = new Intent();
                    intent.setAction(ActivityTypes.PACKAGE + "." + pageType);
                    intent.putExtra(PARAM_MAP_OBJ, config);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Ativity não achado");
                }
                break;
            case ActivityTypes.MAP_LINK:
                Log.d("MAPLINK", "Passei aqui");
                // Expects config -> mapLink to hold a coords map with latitude and longitude, plus
                // a description string.
                HashMap<String, Object> mapLink = (HashMap<String, Object>) config.get(ActivityTypes.MAP_LINK);
                HashMap<String, Object> coords = (HashMap<String, Object>) mapLink.get("coords");
                String lat = String.valueOf(coords.get("latitude"));
                String lng = String.valueOf(coords.get("longitude"));
                String desc = (String) mapLink.get("description");

                String uriStr;
                // String.valueOf(null) gives "null", so the raw values are checked for null
                // separately, and empty strings are rejected too. For example, latitude -23.5,
                // longitude -46.6 and description "Hall" give "geo:0,0?q=-23.5,-46.6(Hall)".
                // Without usable coordinates the maps app searches by description alone.
                if (coords.get("latitude") != null && !lat.equals("") && coords.get("longitude") != null && !lng.equals("")) {
                    uriStr = String.format(Locale.US, "geo:0,0?q=%s,%s(%s)", lat, lng, desc);
                } else {
                    uriStr = String.format(Locale.US, "geo:0,0?q=%s", desc);
                }

                if (uriStr != null) {
                    uri = Uri.parse(uriStr);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limits the view intent to the Google Maps app package, so no other map
                    // handler is offered.
                    intent.setPackage("com.google.android.apps.maps");
                    context.startActivity(intent);
                    FBAnalytics.sendActionEvent("Map opened", (AppCompatActivity) context);
                }
                break;
            case ActivityTypes.PHONE_CALL_LINK:
                Resources res = context.getResources();
                // Prefixes the configured number with "tel:", so 5511999 becomes "tel:5511999".
                // The context must be a PhoneCallActivity, or the cast throws ClassCastException.
                // That activity is primed with the number and two string resources before its
                // dialog is shown.
                String phoneNumber = "tel:" + ((HashMap<String, Object>) config.get(ActivityTypes.PHONE_CALL_LINK)).get("phoneNumber");
                PhoneCallActivity activity = (PhoneCallActivity) context;
                activity.prepareCall(phoneNumber, res.getString(R.string.contact), res.getString(R.string.call_contact));
                activity.showCallDialog();
                break;
            case ActivityTypes.MAIL_LINK:
                // Reads address, title and body from config -> mailLink. The title becomes the
                // mail subject.
                HashMap<String, Object> mail = (HashMap<String, Object>) config.get(ActivityTypes.MAIL_LINK);
                String address = (String) mail.get("address");
                String subject = (String) mail.get("title");
                String body = (String) mail.get("body");

                // ACTION_SEND carries the address as a one-element recipient array. It is wrapped
                // in a chooser so the user picks the mail app.
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent
                        .setType("plain/text")
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{address})
                        .putExtra(Intent.EXTRA_SUBJECT, subject)
                        .putExtra(Intent.EXTRA_TEXT, body);
                FBAnalytics.sendActionEvent("Send mail", (AppCompatActivity) context);
                context.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                break;


            case ActivityTypes.QUESTIONS:
                // Questions and polls open their list screens by explicit class. The action string
                // is still set, but the explicit class decides which screen opens.
                intent = new Intent(context, ActivitiesQuestionsList.class);
                intent.setAction(ActivityTypes.PACKAGE + "." + pageType);
                context.startActivity(intent);
                break;
            case ActivityTypes.POLLS:
                intent = new Intent(context, ActivitiesPollsList.class);
                intent.setAction(ActivityTypes.PACKAGE + "." + pageType);
                context.startActivity(intent);
                break;
            case ActivityTypes.FACEBOOK_LINK:
                HashMap<String, String> faceConfig = (HashMap<String, String>) config.get(ActivityTypes.FACEBOOK_LINK);
                // The Facebook page id is read from config -> facebookLink -> facebookLink.
                String userId = faceConfig.get("facebookLink");
                SocialMedia.openFacebookPage(context, userId);
                break;
            case ActivityTypes.INSTAGRAM_LINK:
                HashMap<String, String> instaConfig = (HashMap<String, String>) config.get(ActivityTypes.INSTAGRAM_LINK);
                // The Instagram username is read from config -> instagramLink -> instagramLink.
                String username = instaConfig.get(ActivityTypes.INSTAGRAM_LINK);
                SocialMedia.openInstagramProfile(context, username);
                break;
        }
    }


    /**
     * The name is trimmed before matching, so " polls " still gets the poll icon. Null and
     * unrecognised names fall back to the info icon.
     */
    public static int getIconByPageType(String pageName) {
        if (pageName == null) return R.drawable.icon_info;

        switch (pageName.trim()) {
            case ActivityTypes.QUESTIONS:
                return R.drawable.icon_question;
            case ActivityTypes.POLLS:
                return R.drawable.icon_poll;
            case ActivityTypes.IMAGE_LINK:
                return R.drawable.icon_map_black;
            case ActivityTypes.SETTINGS:
                return R.drawable.icon_config;
            case ActivityTypes.SPEAKERS:
                return R.drawable.icon_palestrantes;
            case ActivityTypes.SPONSORS:
                return R.drawable.icon_patrocinadores;
            case ActivityTypes.COMPANIES:
                return R.drawable.icon_companies;
            case ActivityTypes.PAGE_INFO:
                return R.drawable.icon_info;
            case ActivityTypes.EXTERNAL_LINK:
                return R.drawable.icon_external_link;
            case ActivityTypes.MAP_LINK:
                return R.drawable.icon_location;
            case ActivityTypes.PHONE_CALL_LINK:
                return R.drawable.icon_telephone;
            case ActivityTypes.MAIL_LINK:
                return R.drawable.ic_email;
            case ActivityTypes.FACEBOOK_LINK:
                return R.drawable.icon_facebook_login;
            case ActivityTypes.INSTAGRAM_LINK:
                return R.drawable.icon_instagram;
        }
        return R.drawable.icon_info;
    }

    /**
     * Sort rank for page types: mapLink 0, imageLink 1, externalLink 2, mailLink 3, phoneCallLink
     * 4. pageInfo, companies, null and unlisted types get 5.
     */
    public static int getPageOrder(String pageName) {
        if (pageName == null) return 5;
        // Trimmed like the icon lookup. Only the five link types rank below 5. Speakers, settings,
        // sponsors, questions, polls and the social links all fall through to the default of 5.
        switch (pageName.trim()) {
            case ActivityTypes.PAGE_INFO:
                return 5;
            case ActivityTypes.MAP_LINK:
                return 0;
            case ActivityTypes.IMAGE_LINK:
                return 1;
            case ActivityTypes.COMPANIES:
                return 5;
            case ActivityTypes.EXTERNAL_LINK:
                return 2;
            case ActivityTypes.MAIL_LINK:
                return 3;
            case ActivityTypes.PHONE_CALL_LINK:
                return 4;
        }
        return 5;
    }


}
