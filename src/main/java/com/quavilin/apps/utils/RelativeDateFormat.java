/*
 * Turns a past Date into a short localized phrase, a count followed by a suffix from string
 * resources. It measures the milliseconds elapsed and picks the first range that fits. Counts come
 * from the truncating converters at the bottom, each built on the one before it.
 */
package com.quavilin.apps.utils;

import android.content.Context;

import com.quavilin.apps.hosccoforteacher.R;

import java.util.Date;

public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 3600 * 1000L;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = ONE_DAY*7;
	
	/**
	 * 日期格式化顯示
	 */
	public static String format(final Context mContext, Date date) {
		
		// Each suffix is appended straight after the number with no space, so any spacing must be
		// part of the resource text.
		String ONE_SECOND_AGO= mContext.getString(R.string.second_before);
		String ONE_MINUTE_AGO= mContext.getString(R.string.mintue_before);
		String ONE_HOUR_AGO= mContext.getString(R.string.hour_before);
		String ONE_DAY_AGO= mContext.getString(R.string.day_before);
		String ONE_MONTH_AGO= mContext.getString(R.string.month_before);
		String ONE_YEAR_AGO= mContext.getString(R.string.year_before);
		
        long delta = new Date().getTime() - date.getTime();
        // A future date gives a negative delta, lands here, and is shown as 1 second.
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        // From 45 to 59 minutes the hours branch applies, where toHours gives 0 and the clamp
        // shows 1; 90 minutes also gives 1.
        if (delta < 45L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        // Between 24 and 48 hours the fixed yesterday text is used instead of a count.
        if (delta < 48L * ONE_HOUR) {
            return mContext.getString(R.string.yesterday);
        }
        if (delta < 30L * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
        // The month range ends at 12 × 4 weeks = 336 days; months are days / 30, so 100 days shows
        // 3.
        if (delta < 12L * 4L * ONE_WEEK) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            // Years are days / 365, so 340 days gives 0 and is clamped to 1.
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
	}
	
	/**
	 * Integer division truncates at each step, so 119999 ms becomes 119 seconds and then 1 minute.
	 */
	private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }
}
