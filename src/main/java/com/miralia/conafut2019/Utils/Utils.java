package com.miralia.conafut2019.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.text.Normalizer;

public class Utils {

    /**
     * A null view is a no-op. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with
     * SHOW_FORCED.
     */
    public static void hideKeyboard(View v, Activity activity){
        if(v != null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sets the statusBar Color by using window features. Not on the theme xml.
     * @param activity is the activity whose window is changed
     * @param color is the color we want.
     */
    public static void setColorStatusDarkerColor(Activity activity, @ColorInt int color){
        // setStatusBarColor exists only from API 21, so on older devices the status bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status bar colour only takes effect once translucency is cleared and the window
            // draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ColorDataHolder.darker(color, .9f));
        }
    }

    /**
     * Sets the statusBar Color by using window features. Not on the theme xml.
     * @param context is passed for getting the ColorDataHolder Instance. Needs to be an activity
     */
    public static void setColorStatusBarPrimaryColor(Activity context){
        // Same steps as setColorStatusDarkerColor, but the colour comes from the ColorDataHolder
        // instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ColorDataHolder.darker(ColorDataHolder.getInstance(context).primaryColor, .9f));
        }
    }

    /**
     * Creates StateList Drawable selector to use in ui
     * @param color is the color choosed
     * @return the StateList selector drawable
     */
    public static StateListDrawable makeSelector(@ColorInt int color) {
        // StateListDrawable picks the first entry whose states match. The empty state set matches
        // every state, so it must be added after the pressed entry.
        StateListDrawable res = new StateListDrawable();
        ColorDrawable pressColor = new ColorDrawable(color);
        // An alpha of 50 out of 255 is about 20% opacity for the pressed state.
        pressColor.setAlpha(50);
        ColorDrawable regular = new ColorDrawable(color);
        res.addState(new int[]{android.R.attr.state_pressed}, pressColor);
        res.addState(new int[]{}, regular);
        return res;
    }

    /**
     * Changes the given color of a image and returns it already wrappered to be ready
     * @param context is used to compat getDrawable
     * @param drawableId is the already loaded drawable
     * @param color is the required color to set
     * @return the already wrappered drawable
     */
    @Nullable
    public static Drawable changeDrawableColor(Context context, int drawableId, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context,  drawableId));
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    public static void changeIconsColor(Activity activity, int drawableId, ImageView imageView, @ColorInt int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity,  drawableId));
        DrawableCompat.setTint(wrappedDrawable, color);
        imageView.setImageDrawable(wrappedDrawable);
    }

    public static void changeSelectedTabColor(Activity activity, Drawable drawable, ImageView imageView, @ColorInt int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        imageView.setImageDrawable(wrappedDrawable);
    }

    public static Uri parseUriProtocol(String url) {
        String urlAux;
        if (url.matches("(?i)^(https?|ftp)://.*$"))
            urlAux = url;
        else
            urlAux = "http://" + url;

        // Intent filters match schemes case-sensitively, so the scheme is lowered.
        return Uri.parse(urlAux).normalizeScheme();
    }

    /**
     * Creates a String for matching with search-standards. Replaces special chars and lowers case
     * @param s is the original string to replace
     * @return the processed string
     */
    public static String getSearchString(String s) {
        // NFD splits accented letters into a base letter plus a combining mark, which the regex
        // then drops. For example, "Ação" becomes "acao". Non-ASCII characters without an ASCII
        // base are removed entirely.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
    }
}
