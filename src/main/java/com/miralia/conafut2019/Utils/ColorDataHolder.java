/*
 * Keeps the app's current theme colors in one lazily created shared instance and keeps them in
 * step with the Firebase Realtime Database. Creating the instance attaches a listener to the
 * "config" node. Each update that has a "colors" child rewrites all eight color fields, taking the
 * database value where present and the matching color resource otherwise, then broadcasts the
 * Constants.colorChange action so screens can re-read the public fields. If the read is cancelled,
 * a fixed palette is set and the same broadcast is sent. darker and lighter are standalone helpers
 * that scale a color's RGB channels.
 */
package com.miralia.conafut2019.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.miralia.conafut2019.R;

/**
 * The {@code ColorDataHolder} class is a Singleton class that establishes a
 * {@link com.google.firebase.database.ValueEventListener} under
 * Firebase "config" -- so, it immediately picks up any changes in
 * the colors and also obtains their initial values on
 * instantiation. This class caches the values, using default values
 * for colors missing from the branch "colors" or when the read is cancelled.
 *
 */

public class ColorDataHolder {

    /**
     * Created lazily by getInstance; the application context of the first call's context is kept
     * for every later resource lookup and broadcast.
     */
    private static ColorDataHolder instance;
    Context context;

    //Initialize colors as primary's
    public int primaryColor = Color.parseColor("#1d2756");
    /**
     * Until the first listener callback these fields stay 0, which is fully transparent black;
     * only primaryColor has a starting value.
     */
    public int navbarFontColor;
    public int fontColor;
    public int backgroundColor;
    public int accentColor;
    public int introBackgroundColor;
    public int introFontColor;
    public int buttonFontColor;

    private ColorDataHolder(Context c) {
        this.context = c.getApplicationContext();
        initColors();
    }

    /**
     * Only the first call builds the instance and attaches the listener; later calls return that
     * instance and ignore their argument.
     */
    public static ColorDataHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ColorDataHolder(context);
        }
        return instance;
    }

    private void initColors() {
        // addValueEventListener stays attached: it fires once with the current value and again
        // after every change under "config", so the fields can change at any time after creation.
        FirebaseDatabase.getInstance().getReference("config").addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        // Without a "colors" child the fields keep their previous values and no
                        // broadcast is sent.
                        if (ds.hasChild("colors")) {
                            DataSnapshot colors = ds.child("colors");
                            String primaryColorString, fontColorString, backgroundColorString, accentColorString,
                                    introBackgroundColorString, introFontColorString, buttonFontColorString,
                                    navbarFontColorString;

                            if (colors.hasChild("primaryColor")) {
                                // The stored value is turned into text and parsed by
                                // Color.parseColor, which accepts forms such as "#RRGGBB" or
                                // "#AARRGGBB" and throws IllegalArgumentException for text it
                                // cannot parse.
                                primaryColorString = colors.child("primaryColor").getValue().toString();
                                primaryColor = Color.parseColor(primaryColorString);
                            } else {
                                // A missing key falls back to the color resource of the same name,
                                // so a partial "colors" node still yields all eight colors.
                                primaryColor = context.getResources().getColor(R.color.primaryColor);
                            }

                            if (colors.hasChild("navbarFontColor")) {
                                navbarFontColorString = colors.child("navbarFontColor").getValue().toString();
                                navbarFontColor = Color.parseColor(navbarFontColorString);
                            } else {
                                navbarFontColor = context.getResources().getColor(R.color.navbarFontColor);
                            }

                            if (colors.hasChild("fontColor")) {
                                fontColorString = colors.child("fontColor").getValue().toString();
                                fontColor = Color.parseColor(fontColorString);
                            } else {
                                fontColor = context.getResources().getColor(R.color.fontColor);
                            }

                            if (colors.hasChild("backgroundColor")) {
                                backgroundColorString = colors.child("backgroundColor").getValue().toString();
                                backgroundColor = Color.parseColor(backgroundColorString);
                            } else {
                                backgroundColor = context.getResources().getColor(R.color.backgroundColor);
                            }

                            if (colors.hasChild("accentColor")) {
                                accentColorString = colors.child("accentColor").getValue().toString();
                                accentColor = Color.parseColor(accentColorString);
                            } else {
                                accentColor = context.getResources().getColor(R.color.accentColor);
                            }

                            if (colors.hasChild("introBackgroundColor")) {
                                introBackgroundColorString = colors.child("introBackgroundColor").getValue().toString();
                                introBackgroundColor = Color.parseColor(introBackgroundColorString);
                            } else {
                                introBackgroundColor = context.getResources().getColor(R.color.introBackgrounColor);
                            }

                            if (colors.hasChild("introFontColor")) {
                                introFontColorString = colors.child("introFontColor").getValue().toString();
                                introFontColor = Color.parseColor(introFontColorString);
                            } else {
                                introFontColor = context.getResources().getColor(R.color.introFontColor);
                            }

                            if (colors.hasChild("buttonFontColor")) {
                                buttonFontColorString = colors.child("buttonFontColor").getValue().toString();
                                buttonFontColor = Color.parseColor(buttonFontColorString);
                            } else {
                                buttonFontColor = context.getResources().getColor(R.color.buttonFontColor);
                            }

                            // The broadcast goes out only after all eight fields are set, so a
                            // receiver sees one complete palette.
                            Intent intent = new Intent();
                            intent.setAction(Constants.colorChange);
                            context.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Cancellation replaces every color with a fixed palette, whatever was
                        // loaded before, and still notifies receivers.
                        Log.d("ERRO COR", databaseError.toString());
                        // Set colors as generic colors
                        primaryColor = Color.parseColor("#1d2756");
                        navbarFontColor = Color.parseColor("#000000");
                        fontColor = Color.parseColor("#99ff99");
                        backgroundColor = Color.parseColor("#c6c6c6");
                        accentColor = Color.parseColor("#000000");
                        introBackgroundColor = Color.parseColor("#1d2756");
                        introFontColor = Color.parseColor("#ffffff");
                        buttonFontColor = Color.parseColor("#000000");

                        Intent intent = new Intent();
                        intent.setAction(Constants.colorChange);
                        context.sendBroadcast(intent);
                    }
                }
        );
    }


    // Color methods
    public static int darker(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Divides each RGB channel by factor and caps the result at 255, keeping alpha. Factor 0.8
     * turns 200 into 250, and factor 0.5 turns 200 into 400, which is capped to 255. With factor
     * 0, a nonzero channel divides to infinity, which casts to Integer.MAX_VALUE and is capped to
     * 255, while a zero channel gives NaN, which casts to 0.
     */
    public static int lighter(int color, float factor) {
        int a = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(a, Math.min((int) (red / factor), 255), Math.min((int) (green / factor), 255), Math.min((int) (blue / factor), 255));


    }
}
