/*
 * Sets up the process. It keeps a static reference to itself, then registers two receivers at run
 * time: one for screen on and off, and one for package added and removed. It also hands out the
 * main app's settings through WeatherDataManager, which makes a new provider call each time.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;

        //亮屏广播只能动态注册
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), screenFilter);

        //监听主app的安装和移除
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(new InstallationReceiver(), packageFilter);
    }

    /**
     * 主app的设置
     */
    public WeatherConfig getWeatherConfig() {
        return WeatherDataManager.getInstance(this).getWeatherConfig();
    }
}
