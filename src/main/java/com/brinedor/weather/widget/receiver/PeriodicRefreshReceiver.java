/*
 * Keeps the widget's weather data fresh with a repeating inexact alarm that broadcasts back to
 * this receiver. On that broadcast, the receiver asks WeatherClientService to request weather
 * data. startPeriodicRefresh requests data at once, cancels any alarm for the same PendingIntent
 * and schedules a new one every half hour on the elapsed-realtime clock with wakeup.
 * cancelPeriodicRefresh removes that alarm. Both build the PendingIntent from the same request
 * code, component and action, which is what lets the cancel match the scheduled alarm. FeatureGate
 * guards scheduling and handling, and handling also needs the periodic-refresh setting from
 * AppStateHelper.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.FeatureGate;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 自己创建的alarm来定时刷新
 *
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long MICROS_PER_SECOND = 1000000L;

    public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.WeatherClockWidgetIsland.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms scheduled before the gate or the setting turned off still fire. This check makes
        // them do nothing instead of cancelling them.
        if (!FeatureGate.isEnabled() || !AppStateHelper.isPeriodicRefreshEnabled(context)) {
            return;
        }

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case PERIODIC_ALARM_ACTION:
                WeatherClientService.startWithAction(context, "com.weather.widget.WeatherClockWidgetIslandservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    public static void startPeriodicRefresh(Context context) {
        if (!FeatureGate.isEnabled()) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Because of this immediate request, every caller, including screen-on and refresh taps,
        // fetches data now instead of waiting for the first alarm.
        WeatherClientService.startWithAction(context, "com.weather.widget.WeatherClockWidgetIslandservice.REQUEST_WEATHER_DAT");

        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first means repeated calls replace the alarm instead of stacking copies,
        // since the PendingIntent matches by request code, action and component.
        alarmManager.cancel(alarmIntent);


        long intervalInMillis = AlarmManager.INTERVAL_HALF_HOUR;

        // The first alarm fires one interval from now. For example, an elapsedRealtime of
        // 1,000,000 ms plus 1,800,000 ms gives 2,800,000. This clock keeps counting through sleep
        // and ignores wall-clock changes.
        long triggerAt = SystemClock.elapsedRealtime() + intervalInMillis;
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, intervalInMillis, alarmIntent);
    }

    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is built with the same request code, component and action as in
        // startPeriodicRefresh, so AlarmManager.cancel matches the alarm scheduled there.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(alarmIntent);
    }
}
