/*
 * EditText that sets its text and hint color once, at construction, from the colorTheme value in
 * its layout attributes: 0 to 4 pick a color from ColorDataHolder, and 5 picks black. Because the
 * colors are read only here, a later change in ColorDataHolder reaches a field only when the field
 * is inflated again.
 */
package com.miralia.conafut2019.ViewControllers.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.EditText;

import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;

public class CustomEditText extends EditText {
	int editTextColor, editTextBackgroundColor;
	EditText editText = this;

	public CustomEditText(Context context, AttributeSet attrs)
	{

		super(context, attrs);

		// Load attributes
		@SuppressLint("Recycle") final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.colorsTheme, 0, 0);

		// The finally block recycles the TypedArray even if reading an attribute throws.
		try {
			// colorTheme holds the text color choice. A missing attribute gives 5, which means black
			// text.
			editTextColor = a.getInt(R.styleable.colorsTheme_colorTheme, 5);
			editTextBackgroundColor = a.getInt(R.styleable.colorsTheme_backgroundColorTheme, 5);
		} finally {
			a.recycle();
		}
		// A value outside 0 to 5 matches no case, so the field keeps the text and hint colors from
		// its layout or style.
		switch (editTextColor){
			case 0:
				// Text and hint get the same color, so a hint looks the same as typed text.
				editText.setTextColor(ColorDataHolder.getInstance(context).primaryColor);
				editText.setHintTextColor(ColorDataHolder.getInstance(context).primaryColor);
				break;
			case 1:
				editText.setTextColor(ColorDataHolder.getInstance(context).navbarFontColor);
				editText.setHintTextColor(ColorDataHolder.getInstance(context).navbarFontColor);
				break;
			case 2:
				editText.setTextColor(ColorDataHolder.getInstance(context).fontColor);
				editText.setHintTextColor(ColorDataHolder.getInstance(context).fontColor);
				break;
			case 3:
				editText.setTextColor(ColorDataHolder.getInstance(context).backgroundColor);
				editText.setHintTextColor(ColorDataHolder.getInstance(context).backgroundColor);
				break;
			case 4:
				editText.setTextColor(ColorDataHolder.getInstance(context).accentColor);
				editText.setHintTextColor(ColorDataHolder.getInstance(context).accentColor);
				break;
			case 5:
				editText.setTextColor(ContextCompat.getColor(context, R.color.black));
				editText.setHintTextColor(ContextCompat.getColor(context, R.color.black));
				break;
		}
	}
}
