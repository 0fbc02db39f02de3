/*
 * Gives a Button a single GradientDrawable background with an 8dp corner radius, converted to
 * pixels by screen density. It starts in fbutton_default_color, and setButtonColor refills the
 * same drawable.
 */
package com.quavilin.apps.utils.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavilin.apps.hosccoforteacher.R;

/**
 * A flat button with rounded corners whose colour is set in code.
 */
public class FButton extends Button {
	private GradientDrawable background = new GradientDrawable();

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		setBackground(background);
		setButtonColor(getResources().getColor(R.color.fbutton_default_color));
	}

	public void setButtonColor(int color) {
		background.setColor(color);
		// Invalidating redraws the button at once with the new fill.
		invalidate();
	}
}
