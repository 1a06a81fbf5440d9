/*
 * Writes each event name to the Android log at info level, tag EventTracker.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * 事件统计，写入日志
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
