/*
 * Converts dip values to pixels for given display metrics and takes integer percentages of
 * numbers.
 */
package org.dallenix.avatarview;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Utils
{
	public static int getPixels(int dip, DisplayMetrics metrics)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
	}

	public static int getPercent(int number, float percent)
	{
		// The result truncates toward zero, e.g. getPercent(50, 33f) gives 16.
		return (int)(number * (percent / 100));
	}
}
