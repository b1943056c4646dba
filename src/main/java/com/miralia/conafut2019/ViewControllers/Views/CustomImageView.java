/*
 * ImageView that themes itself at inflation from two layout attributes. colorTheme picks the tint
 * of its drawable: 0 to 4 take a color from ColorDataHolder, and 5 or a missing value gives white.
 * backgroundColorTheme picks a background color, with 0 to 4 taken from ColorDataHolder.
 * changeColor lets a caller recolor the view later as a selected or unselected tab through
 * Utils.changeSelectedTabColor.
 */
package com.miralia.conafut2019.ViewControllers.Views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;

public class CustomImageView extends ImageView {

	/**
	 * Tint choice from 0 to 5; it defaults to 5 (white) when the attribute is absent.
	 */
	int imageThemeColor;
	int imageBackground;

	ImageView imageView = this;

	public CustomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Load attributes
		@SuppressLint("Recycle") final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.colorsTheme, 0, 0);

		// Recycling sits in finally so the TypedArray is released even when a read fails.
		try {
			imageThemeColor = a.getInt(R.styleable.colorsTheme_colorTheme, 5);
			imageBackground = a.getInt(R.styleable.colorsTheme_backgroundColorTheme, 5);
		} finally {
			a.recycle();
		}


		// wrap() then mutate() keeps the tint from spreading to other views that share the same
		// drawable resource. Only the drawable present at inflation is tinted, so setting a new
		// one later drops the tint, and a view declared without one is left untinted.
		if (imageView.getDrawable() != null) switch (imageThemeColor){
			case 0:
				DrawableCompat.setTint(
						DrawableCompat.wrap(imageView.getDrawable()).mutate(),
						ColorDataHolder.getInstance(context).primaryColor);
				break;
			case 1:
				DrawableCompat.setTint(
						DrawableCompat.wrap(imageView.getDrawable()).mutate(),
						ColorDataHolder.getInstance(context).navbarFontColor);
				break;
			case 2:
				DrawableCompat.setTint(
						DrawableCompat.wrap(imageView.getDrawable()).mutate(),
						ColorDataHolder.getInstance(context).fontColor);
				break;
			case 3:
				DrawableCompat.setTint(
						DrawableCompat.wrap(imageView.getDrawable()).mutate(),
						ColorDataHolder.getInstance(context).backgroundColor);
				break;
			case 4:
				DrawableCompat.setTint(
						DrawableCompat.wrap(imageView.getDrawable()).mutate(),
						ColorDataHolder.getInstance(context).accentColor);
				break;
			case 5:
				DrawableCompat.setTint(
						DrawableCompat.wrap(imageView.getDrawable()).mutate(),
						ContextCompat.getColor(context, R.color.white));
				break;
		}

		// There is no case 5 here, so the default of 5 and any value above 4 leave the background
		// as the layout set it.
		switch (imageBackground){
			case 0:
				imageView.setBackgroundColor(ColorDataHolder.getInstance(context).primaryColor);
				break;
			case 1:
				imageView.setBackgroundColor(ColorDataHolder.getInstance(context).navbarFontColor);
				break;
			case 2:
				imageView.setBackgroundColor(ColorDataHolder.getInstance(context).fontColor);
				break;
			case 3:
				imageView.setBackgroundColor(ColorDataHolder.getInstance(context).backgroundColor);
				break;
			case 4:
				imageView.setBackgroundColor(ColorDataHolder.getInstance(context).accentColor);
				break;
		}
	}

	/**
	 * This passes the view's current drawable, so it recolors whatever image is shown now, not the
	 * one present at inflation.
	 */
	public void changeColor(Activity activity, boolean primary){
		// true uses the theme's primaryColor; false uses the fixed #CCCCCC that SelectFragment
		// also gives to unselected tab icons.
		if(primary)
			Utils.changeSelectedTabColor(activity, imageView.getDrawable(), this, ColorDataHolder.getInstance(activity).primaryColor);
		else
			Utils.changeSelectedTabColor(activity, imageView.getDrawable(), this, Color.parseColor("#CCCCCC"));
	}
}
