/*
 * Formats dates for display. date2str applies a SimpleDateFormat pattern in the device's locale,
 * and timeAgo and dateStringSmart choose a relative phrase or a pattern by how far the time lies
 * from now.
 */
package com.vellefen.core.utils;

import android.content.Context;

import com.vellefen.plus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2str(Date date) {
        return date2str(date, DEFAULT_PATTERN);
    }

    public static String date2str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * How long ago the time in milliseconds was: seconds, minutes, hours or days, then the date.
     */
    public static String timeAgo(Context context, long time) {
        // The gap is in whole seconds, and a time in the future gives a negative gap, which reads
        // as just now. For example, 5400 s gives 5400 / 3600 = 1 hour ago.
        long diff = (System.currentTimeMillis() - time) / 1000;
        if (diff < 60) {
            return context.getString(R.string.time_just_now);
        } else if (diff < 3600) {
            return context.getString(R.string.time_minutes_ago, diff / 60);
        } else if (diff < 86400) {
            return context.getString(R.string.time_hours_ago, diff / 3600);
        } else if (diff < 86400 * 7) {
            // Up to a week back, 172800 s gives 2 days ago; from 604800 s on, only the date is
            // shown.
            return context.getString(R.string.time_days_ago, diff / 86400);
        }
        return date2str(new Date(time), "yyyy-MM-dd");
    }

    /**
     * Today's times as hour and minute, this year's as month and day, older ones in full.
     */
    public static String dateStringSmart(Date date, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return date2str(date, "yyyy-MM-dd HH:mm");
        }
        // Day of year is compared only once the years match, so the same day number in another
        // year has already been caught above.
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return date2str(date, "MM-dd HH:mm");
        }
        return date2str(date, "HH:mm");
    }
}
