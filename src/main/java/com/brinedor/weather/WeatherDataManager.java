/*
 * Gets the main app's weather data and settings from another app through a content provider call.
 * One instance per process keeps only the application context. Each getter makes its own provider
 * call and reads one entry from the returned Bundle, so reading both the model and the config
 * costs two calls.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * 通过主app的ContentProvider获取天气数据和设置
 */
public class WeatherDataManager {
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each build one.
     */
    private static WeatherDataManager instance;

    private final Context context;

    private WeatherDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WeatherDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataManager(context);
        }
        return instance;
    }

    public WeatherSetModel getWeatherSetModel() {
        Bundle bundle = requestWeatherData();
        return bundle == null ? null : bundle.getParcelable("INTENT_KEY_DATA");
    }

    public WeatherConfig getWeatherConfig() {
        Bundle bundle = requestWeatherData();
        return bundle == null ? null : (WeatherConfig) bundle.getSerializable("INTENT_KEY_CONFIG");
    }

    /**
     * 主app未安装或没有数据时返回null
     */
    private Bundle requestWeatherData() {
        try {
            Bundle bundle = context.getContentResolver().call(
                    Uri.parse("content://com.brinedor.temperature.weather.provider"), "getWeatherData", null, null);
            if (bundle != null) {
                // Without the widget's class loader, reading WeatherSetModel and its Serializable
                // fields out of the Bundle may fail to find those classes.
                bundle.setClassLoader(getClass().getClassLoader());
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }
}
