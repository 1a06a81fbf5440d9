/*
 * Turns package install and removal broadcasts for the main weather app package into widget
 * updates. The package name comes from the broadcast's data URI. On the first recorded install, it
 * sets a persistent flag, logs an event and broadcasts the installed action to WidgetProvider. If
 * the main app is then reported installed, it also launches that app and starts the periodic
 * refresh alarm through PeriodicRefreshReceiver. On removal, it logs an event and broadcasts the
 * remove action, so WidgetProvider rebinds the header and body taps.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.SharedPrefs;

/**
 * 安装/移除主app的广播接收器
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is read from the data URI, so a broadcast without data carries nothing
        // to check.
        if ((intent == null) || (intent.getData() == null)) {
            return;
        }

        String action = intent.getAction();
        // Package broadcasts carry a URI of the form package:<name>, so the scheme-specific part
        // is the bare package name.
        String installPackage = intent.getData().getSchemeSpecificPart();

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:

                if (!"com.brinedor.temperature.weather".equals(installPackage)) {
                    return;
                }

                // The removal branch below does not reset first_installed, so a reinstall after a
                // removal skips this whole block while the stored flag remains.
                if (!SharedPrefs.getBoolean(context, "first_installed", false)) {
                    SharedPrefs.putBoolean(context, "first_installed", true);

                    EventTracker.logEvent("激活天气主app");
                    WidgetProvider.sendBroadcastAction(context, "com.weather.widget.WeatherClockWidgetIsland.INSTALLED_MAINAPP");
                    if (AppStateHelper.isMainAppInstalled(context)) {

                        //打开主app
                        PackageManager pm = context.getPackageManager();
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // activity, which makes addFlags throw. The catch swallows that and any
                        // start failure, so the periodic refresh below still starts.
                        try {
                            Intent i = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            // 启动Activity
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        } catch (Exception ignored) {
                        }

                        // 触发周期刷新
                        PeriodicRefreshReceiver.startPeriodicRefresh(context);
                    }
                }
                break;

            case Intent.ACTION_PACKAGE_REMOVED:
                if (!"com.brinedor.temperature.weather".equals(installPackage)) {
                    return;
                }
                EventTracker.logEvent("移除主天气app");
                WidgetProvider.sendBroadcastAction(context, "com.weather.widget.WeatherClockWidgetIsland.REMOVE_MAINAPP");
                break;
        }
    }
}
