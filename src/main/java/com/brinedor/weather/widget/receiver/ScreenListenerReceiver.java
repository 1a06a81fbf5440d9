/*
 * Throttles screen-on broadcasts into at most one weather refresh per ten minutes, tracked by a
 * wall-clock timestamp in SharedPrefs. When the main app is reported installed, the refresh goes
 * through PeriodicRefreshReceiver, which fetches now and reschedules the alarm. Otherwise it
 * broadcasts the click-refresh action, which WidgetProvider answers with its refreshing animation.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.SharedPrefs;

/**
 * 监听屏幕亮起，距上次刷新超过10分钟时刷新天气数据
 */
public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    private static final long REFRESH_INTERVAL_MILLIS = 10 * 60 * 1000L; //10 minutes

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);

                break;

            case Intent.ACTION_SCREEN_OFF:

                break;
        }
    }

    private void refreshOnScreenOn(Context context) {
        // A missing timestamp reads as 0, so the first screen-on always refreshes. For example, a
        // stored 1,000,000 with now at 1,600,000 gives exactly 600,000 and refreshes.
        long lastScreenOn = SharedPrefs.getLong(context, "screen_on", 0L);
        long currentTimeMillis = System.currentTimeMillis();

        if ( (currentTimeMillis - lastScreenOn) >= REFRESH_INTERVAL_MILLIS) {
            // The timestamp is saved before either refresh path runs, so the next ten-minute
            // window counts from this screen-on whichever path is taken.
            SharedPrefs.putLong(context, "screen_on", currentTimeMillis);
            if (AppStateHelper.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.startPeriodicRefresh(context);
            } else {
                WidgetProvider.sendBroadcastAction(context, "com.weather.widget.WeatherClockWidgetIsland.CLICK_REFRESH");
            }
        }
    }
}
