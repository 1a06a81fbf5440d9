/*
 * Started service that acts on the action string of each start command and then returns
 * START_NOT_STICKY, so the system does not restart it after killing it. A weather request reads
 * the main app's data through WeatherDataManager and broadcasts it as an update intent. Skin
 * clicks first move the saved background colour on, then skin and refresh clicks are forwarded
 * through WidgetProvider.sendBroadcastAction. Widget and settings clicks open the main app when it
 * is installed, and a store page otherwise.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.SharedPrefs;

import java.util.Arrays;

/**
 * 向主app请求天气数据，处理widget上的点击
 */
public class WeatherClientService extends Service {

    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }

        switch (action) {
            case "com.weather.widget.WeatherClockWidgetIslandservice.REQUEST_WEATHER_DAT":
                // The provider call runs on the service's main thread. A null result means no
                // update broadcast is sent.
                WeatherSetModel model = WeatherDataManager.getInstance(this).getWeatherSetModel();
                if (model != null) {
                    sendBroadcast(new Intent("com.weather.widget.WeatherClockWidgetIsland.ACTION_UPDATE_WEATHER")
                            .putExtra("INTENT_KEY_DATA", model));
                }
                break;
            case "com.weather.widget.WeatherClockWidgetIsland.CLICK_SKIN":
                //换成下一个肤色
                String[] skins = getResources().getStringArray(R.array.widget_skins);
                String latest = SharedPrefs.getString(this, "KEY_LASTEST_WIDGET_BACKGROUND", null);
                // A missing or unknown saved skin gives indexOf -1, so next is 0 and the first
                // skin is picked. The last skin wraps back to 0. Example with 4 skins and the
                // saved one at index 3: (3+1)%4 = 0. Example with the saved one at index 1: next
                // is 2.
                int next = (Arrays.asList(skins).indexOf(latest) + 1) % skins.length;
                SharedPrefs.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", skins[next]);
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.weather.widget.WeatherClockWidgetIsland.CLICK_REFRESH":
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.weather.widget.WeatherClockWidgetIsland.CLICK_WIDGET":
            case "com.weather.widget.WeatherClockWidgetIsland.CLICK_SETTING":
                // Checked on every click, so installing or removing the main app changes the
                // target at once.
                if (AppStateHelper.isMainAppInstalled(this)) {
                    new WidgetProvider().launchMainApp(this);
                } else {
                    //未安装时打开应用商店
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinedor.temperature.weather"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
        }
        return START_NOT_STICKY;
    }
}
