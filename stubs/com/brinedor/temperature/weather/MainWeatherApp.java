/*
 * Acts as the main weather app under Robolectric. Its provider answers only the getWeatherData
 * call, with the last model and config given to setWeather, and returns null until a model is set.
 * install and remove add or drop the package, its launcher activity and the provider, then send
 * the matching package broadcast.
 */
package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * 替身：主天气app（另一个程序）。它的 ContentProvider 回答最后交给它的天气数据和设置；
 * install/remove 像手机一样安装和卸载它，并发出 PACKAGE_ADDED / PACKAGE_REMOVED。
 */
public class MainWeatherApp extends ContentProvider {
    public static final String PACKAGE = "com.brinedor.temperature.weather";
    private static final String AUTHORITY = PACKAGE + ".provider";

    private static WeatherSetModel model;
    private static WeatherConfig config;

    /**
     * 主app的当前天气和设置
     */
    public static void setWeather(WeatherSetModel weather, WeatherConfig weatherConfig) {
        model = weather;
        config = weatherConfig;
    }

    public static void install() {
        Robolectric.setupContentProvider(MainWeatherApp.class, AUTHORITY);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED);
    }

    public static void remove() {
        ShadowContentResolver.reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PACKAGE);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
    }

    private static void sendPackageBroadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + PACKAGE)));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getWeatherData".equals(method) || model == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_KEY_DATA", model);
        bundle.putSerializable("INTENT_KEY_CONFIG", config);
        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
