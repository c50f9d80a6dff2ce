/*
 * Turns epoch milliseconds into display text. millis2Calendar formats with a new SimpleDateFormat
 * on each call, using the default time zone and locale, and getWeekDate adds a weekday name from
 * string resources after a yyyy-MM-dd date.
 */
package com.tg.traveldemo.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tg.traveldemo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具
 */
@SuppressLint("SimpleDateFormat")
public class CalendarUtil {

    /**
     * 按 pattern 格式化时间，例如 "yyyy年MM月"
     */
    public static String millis2Calendar(long millis, String pattern) {
        // A new formatter on each call, because SimpleDateFormat keeps internal state and cannot
        // be shared between threads; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 日期加星期，例如 "2016-05-02 周一"
     */
    public static String getWeekDate(Context context, long millis) {
        // Calendar uses the default time zone, as the formatter does, so the weekday matches the
        // printed date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int resId;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                resId = R.string.home_monday;
                break;
            case Calendar.TUESDAY:
                resId = R.string.home_tuesday;
                break;
            case Calendar.WEDNESDAY:
                resId = R.string.home_wednesday;
                break;
            case Calendar.THURSDAY:
                resId = R.string.home_thursday;
                break;
            case Calendar.FRIDAY:
                resId = R.string.home_friday;
                break;
            case Calendar.SATURDAY:
                resId = R.string.home_saturday;
                break;
            // Only Sunday reaches the default, since DAY_OF_WEEK is one of seven constants and the
            // other six have their own cases.
            default:
                resId = R.string.home_sunday;
                break;
        }
        return millis2Calendar(millis, "yyyy-MM-dd") + " " + context.getString(resId);
    }
}
