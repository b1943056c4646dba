package com.miralia.conafut2019.Utils;

/**
 * The {@link Constants} class defines a number of application-wide constants,
 * such as {@link android.content.SharedPreferences} keys and color keys.
 *
 */

public class Constants {

    /**
     * SharedPreferences file name; changing it makes previously saved values unreachable.
     */
    public static final String kSP_MY_PREFS_NAME = "my_prefs"; // shared preference file
    public static final String kSP_Logo = "kSP_Logo"; // app logo

    // html page template
    public static final String cImg1 = "<html><head><style type='text/css'> body{background-color: #ffffff; "
            + "margin:auto auto; text-align:center; height: 100%; line} img"
            + "{position: absolute; margin: auto; top: 0; left: 0; right: 0; bottom: 0; width:100%; } </style></head><body><img src='";
    /**
     * Page is cImg1 + image URL + cImg2; the URL sits inside single quotes, so it must not contain
     * one.
     */
    public static final String cImg2 = "'/></body></html>";

    // Colors
    public final static String colorChange = "INTENT_COLOR_CHANGE";
    /**
     * These names match the child keys ColorDataHolder reads under config/colors.
     */
    public final static String primaryColor = "primaryColor";
    public final static String navbarFontColor = "navbarFontColor";
    public final static String fontColor = "fontColor";
    public final static String backgroundColor = "backgroundColor";
    public final static String accentColor = "accentColor";
    public final static String introBackgroundColor = "introBackgroundColor";
    public final static String introFontColor = "introFontColor";
    public final static String buttonFontColor = "buttonFontColor";
}
