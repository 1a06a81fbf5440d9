/*
 * Answers two questions about the device: whether the main weather package is present, and whether
 * any widget of WidgetProvider is placed.
 */
package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class AppStateHelper {

    /**
     * 主天气app是否已安装
     */
    public static boolean isMainAppInstalled(Context context) {
        try {
            // Flags 0 asks for no extra details; only the lookup matters. A missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo("com.brinedor.temperature.weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 桌面上有小部件时才周期刷新
     */
    public static boolean isPeriodicRefreshEnabled(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        return ids != null && ids.length > 0;
    }
}
