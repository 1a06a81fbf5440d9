/*
 * Formats a time in seconds as a short day name in the default locale and time zone. Seconds are
 * multiplied by 1000 because Date takes milliseconds.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Unix秒转星期简称，如 "Mon"
     */
    public static String formatWeekday(long dt) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000));
    }
}
