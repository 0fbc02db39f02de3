/*
 * Draws the SmartImageView's centre-cropped picture clipped to the largest circle that fits the
 * view. A white stroked ring, whose width Utils.getPixels derives from 2 and the display metrics,
 * is then drawn over it.
 */
package org.dallenix.avatarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * A round avatar with a thin white ring; setImageUrl loads the picture off the UI thread.
 */
public class AvatarView extends SmartImageView
{
	private Path clip = new Path();
	private Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AvatarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		ring.setStyle(Paint.Style.STROKE);
		ring.setColor(Color.WHITE);
		ring.setStrokeWidth(Utils.getPixels(2, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		// The ring is drawn outside the clip, at the radius less half its stroke, so the stroke
		// lies inside the picture's circle. On a 100×80 view the radius is 40, and a 4px stroke is
		// drawn at radius 38.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ring.getStrokeWidth() / 2, ring);
	}
}
