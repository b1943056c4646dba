/*
 * TextView that sets its text color and background once, at construction, from the colorTheme and
 * backgroundColorTheme attributes. Text color values 0 to 5 take ColorDataHolder colors, and 6,
 * the default, is white. Background values 0 to 4 pass a ColorDataHolder color to
 * Utils.makeSelector and set the result as the background.
 */
package com.miralia.conafut2019.ViewControllers.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;

public class CustomTextView extends AppCompatTextView {
	int textColor;
	int textBackgroundColor;
	TextView textView = this;


	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Load attributes
		@SuppressLint("Recycle") final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.colorsTheme, 0, 0);

		try {
			// The numbering differs from CustomEditText and CustomImageView: here 5 means
			// buttonFontColor and white moves to 6, so the same colorTheme value can give
			// different colors on different custom views.
			textColor = a.getInt(R.styleable.colorsTheme_colorTheme, 6);
			textBackgroundColor = a.getInt(R.styleable.colorsTheme_backgroundColorTheme, 5);
		} finally {
			a.recycle();
		}


		// A value above 6 matches no case, and the text keeps its layout color.
		switch (textColor){
			case 0:
				textView.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
				break;
			case 1:
				textView.setTextColor(ColorDataHolder.getInstance(context).navbarFontColor);
				break;
			case 2:
				textView.setTextColor(ColorDataHolder.getInstance(context).fontColor);
				break;
			case 3:
				textView.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
				break;
			case 4:
				textView.setTextColor(ColorDataHolder.getInstance(context).accentColor);
				break;
			case 5:
				textView.setTextColor(ColorDataHolder.getInstance(context).buttonFontColor);
				break;
			case 6:
				textView.setTextColor(ContextCompat.getColor(context, R.color.white));
				break;
		}
		// The default of 5 and any value above 4 match no case, leaving the background from the
		// layout.
		switch (textBackgroundColor){
			case 0:
				textView.setBackground(Utils.makeSelector(ColorDataHolder.getInstance(context).primaryColor));
				break;
			case 1:
				textView.setBackground(Utils.makeSelector(ColorDataHolder.getInstance(context).navbarFontColor));
				break;
			case 2:
				textView.setBackground(Utils.makeSelector(ColorDataHolder.getInstance(context).fontColor));
				break;
			case 3:
				textView.setBackground(Utils.makeSelector(ColorDataHolder.getInstance(context).backgroundColor));
				break;
			case 4:
				textView.setBackground(Utils.makeSelector(ColorDataHolder.getInstance(context).accentColor));
				break;
		}
	}
}
