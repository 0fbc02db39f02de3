package com.quavilin.apps.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Laid over the full-screen picture viewer: the picture's text at the bottom. The type tells which
 * screen opened it (1 handbook, 2 timeline, 3 handbook preview, 4 album photo).
 */
public class ImageOverlayView extends FrameLayout {
	private TextView descriptionTV;

	public ImageOverlayView(Context context, int type) {
		super(context);
		descriptionTV = new TextView(context);
		descriptionTV.setTextColor(Color.WHITE);
		descriptionTV.setBackgroundColor(0x80000000);
		descriptionTV.setPadding(24, 16, 24, 16);
		descriptionTV.setVisibility(GONE);
		addView(descriptionTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setDescription(String description) {
		descriptionTV.setText(description);
		descriptionTV.setVisibility(description == null || description.trim().equals("") ? GONE : VISIBLE);
	}
}
