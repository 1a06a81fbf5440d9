/*
 * Draws the home-screen weather widget and routes its taps. Broadcasts from InstallationReceiver
 * and ScreenListenerReceiver, and data updates carrying a WeatherSetModel, arrive in onReceive. It
 * either redraws everything through updateWidget or patches a few views through
 * partiallyUpdateWidget. updateWidget fills the city, description, icon, a rendered temperature
 * bitmap, the background and up to five daily entries, then binds taps through bindClickIntents.
 * Every tap is a PendingIntent to WeatherClientService carrying an action, and the header and body
 * bindings depend on whether the main app is reported installed. The lifecycle callbacks start the
 * periodic alarm while widgets exist and stop the service and alarm when the last one is removed.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.SharedPrefs;
import com.brinedor.weather.widget.util.DateFormatUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收广播
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set from SharedPrefs each time updateBackground runs, and read only there.
     */
    private String latestBackground;
    /**
     * Set by updateWidget once a model with current weather passes its null checks. onUpdate reads
     * it to decide whether to load the stored model. It becomes true even when the config check
     * right after returns early.
     */
    private boolean hasWeatherData = false;

    /**
     * 发送广播
     * @param context
     * @param action
     */
    public static void sendBroadcastAction(Context context, String action){
        // An implicit broadcast carrying only the action. Exceptions are printed and swallowed, so
        // callers in receivers get no exception from here.
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onEnabled, onDeleted
        // and onDisabled before the custom actions below are matched.
        super.onReceive(context, intent);

        String action = intent.getAction();
        switch (action) {
            case "com.weather.widget.WeatherClockWidgetIsland.REMOVE_MAINAPP":
                EventTracker.logEvent("移除主天气app");
                // A fresh RemoteViews carries only the header and body bindings. Applying it as a
                // partial update keeps the weather already shown.
                RemoteViews logoViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                bindLogoClick(context, logoViews);
                bindContentClickGuarded(context, logoViews);
                partiallyUpdateWidget(context, logoViews);
                break;
            case "com.weather.widget.WeatherClockWidgetIsland.INSTALLED_MAINAPP":
                // With the main app present, the header shows the settings icon and sends the
                // setting action.
                RemoteViews settingViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                bindSettingsClick(context, settingViews);
                bindContentClick(context, settingViews);
                partiallyUpdateWidget(context, settingViews);
                break;

            case "com.weather.widget.WeatherClockWidgetIsland.ACTION_UPDATE_WEATHER":
                // The model may be null, which updateWidget ignores. The id -1 has no effect
                // because updateWidget addresses every widget of this provider through its
                // component.
                WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, model);
                break;
            case "com.weather.widget.WeatherClockWidgetIsland.CLICK_REFRESH":
                EventTracker.logEvent("点击刷新按钮");
                showRefreshing(context);
                break;
            case "com.weather.widget.WeatherClockWidgetIsland.CLICK_SKIN":
                // Only the background view is patched, using the value stored under
                // KEY_LASTEST_WIDGET_BACKGROUND.
                RemoteViews skinViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                updateBackground(context, skinViews);
                partiallyUpdateWidget(context, skinViews);
                break;
            default:
        }
    }

    /**
     * 更新背景
     * @param context
     * @param remoteViews
     */
    private void updateBackground(Context context, RemoteViews remoteViews) {
        latestBackground = SharedPrefs.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        // A null or empty value leaves the layout's default background in place.
        if(latestBackground != null && !latestBackground.equals("")){
            remoteViews.setImageViewBitmap(R.id.widget_background, BitmapUtils.toBitmap(BitmapUtils.parse(latestBackground), 2));
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Every update restarts the alarm and, through startPeriodicRefresh, requests data at
        // once.
        PeriodicRefreshReceiver.startPeriodicRefresh(context);

        //确保第一次显示桌面插件的时候，有数据；
        if (!hasWeatherData) {
            // The stored model fills a newly placed widget before fresh data arrives. Null means
            // nothing is stored yet, and the layout stays as it is.
            WeatherSetModel latestModel = WeatherDataManager.getInstance(context).getWeatherSetModel();
            if (latestModel != null) {
                updateWidget(context, 0, latestModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventTracker.logEvent("添加桌面小部件");
        // Starts the alarm when the first instance of this widget is added.
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventTracker.logEvent("移除桌面小部件");
        // When the last widget is removed, the service is stopped and the alarm set up by
        // onEnabled is cancelled.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    /**
     * 点击刷新时，显示动画
     * @param context
     */
    private void showRefreshing(final Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        //显示进度条
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        // The progress view replaces the refresh button until the timer task swaps them back.
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        // Same path as an alarm firing: fetch now and reschedule.
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timer task runs on the timer's thread with its own RemoteViews. Only the two
                // visibilities change, so the partial update leaves the weather intact.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                //隐藏进度条
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                partiallyUpdateWidget(context, remoteViews);
            }
        };
        //5秒后恢复刷新按钮
        new Timer().schedule(task, 5000);
        // The progress view goes up right after the restore is scheduled. The restore comes 5000
        // ms later whether or not new data has arrived.
        partiallyUpdateWidget(context, remoteViews);
    }

    /**
     * 部分更新widget，保留已显示的天气
     * @param context
     * @param remoteViews
     */
    private void partiallyUpdateWidget(Context context, RemoteViews remoteViews) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Applies to every widget id of this provider. A partial update merges these actions into
        // what each widget already shows instead of replacing its layout.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);
    }

    /**
     * 更新widget
     * @param context
     * @param widgetId    widget的id
     * @param model       更新数据
     */
    public void updateWidget(Context context, int widgetId, WeatherSetModel model) {
        // A null model, or one without current weather, leaves the widget unchanged.
        if (model == null){
            return;
        }

        WeatherModel weatherModel = model.getWeatherModel();
        if (weatherModel == null){
            return;
        }
        hasWeatherData = true;
        // The temperature unit comes from the app-wide config. Without a config, nothing is drawn.
        WeatherConfig config=App.getInstance().getWeatherConfig();
        if (config==null){
            return;
        }
        //获取组建ID
        ComponentName componentName = new ComponentName(context,WidgetProvider.class);
        //获取对应的widgetView 显示数据
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //将错误提示隐藏
        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        // A full update replaces whatever was shown, so the content is made visible and the error
        // view hidden explicitly.
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        views.setViewVisibility(R.id.loading_error, View.GONE);
        //设置city
        views.setTextViewText(R.id.city, weatherModel.getCity());
        //设置天气描述
        views.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());


        //更新上次选择的widget背景色(换肤色）
        updateBackground(context, views);
        // Pixel size for the temperature text, which is drawn into a bitmap with FontUtils'
        // typeface and shown as an image.
        int sp = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));

        //设置温度
        Bitmap temp;
        // Unit 0 uses getCurrentTemp and any other value uses getCurrentTempFah. The int cast
        // truncates toward zero, so 23.8 shows as 23° and -0.5 as 0°. Locale.ENGLISH keeps ASCII
        // digits whatever the device locale.
        if (config.getTemperatureUnit() == 0) {
            temp = BitmapUtils.textToBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), FontUtils.getTypeface(), sp, Color.WHITE);
        } else {
            temp = BitmapUtils.textToBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), FontUtils.getTypeface(), sp, Color.WHITE);
        }
        views.setImageViewBitmap(R.id.temp, temp);

        // 绑定事件
        bindClickIntents(context, views);

        //添加预报信息
        WeatherDailyModel dailyModel = model.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null){
            List<WeatherDailyModel.WeatherDailyInfo> weathers;
            // At most five days are used: the first feeds the max/min line and the rest become
            // list items. For example, seven entries give one max/min line and four items, while
            // one entry gives no items.
            if (dailyModel.getWeathers().size() > 5) {
                weathers = dailyModel.getWeathers().subList(0, 5);
            } else {
                weathers = dailyModel.getWeathers();

            }
            //清楚之前的所有的预报视图
            views.removeAllViews(R.id.linearLayout);
            //遍历模型，将经过过滤的预报数据添加到列表中
            for (int i = 0; i < weathers.size(); i++) {
                //每日的预报数据
                WeatherDailyModel.WeatherDailyInfo dailyInfo = weathers.get(i);
                // Index 0 fills the max/min text on the main face instead of adding a list row.
                if (i == 0) {//第一项的数据在widget上独立显示

                    //设置两极温度
                    if (config.getTemperatureUnit() == 0) {
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°",(int)dailyInfo.getTempMax(),(int)dailyInfo.getTempMin()));
                    } else {//华氏温度
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°",(int)dailyInfo.getTempMaxFah(),(int)dailyInfo.getTempMinFah()));
                    }
                } else {//预报列表的内容
                    //获取视图
                    RemoteViews newViews = new RemoteViews(context.getPackageName(), R.layout.item);

                    if (config.getTemperatureUnit() == 0) {
                        newViews.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",(int)dailyInfo.getTempMax(),(int)dailyInfo.getTempMin()));
                    } else {
                        newViews.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",(int)dailyInfo.getTempMaxFah(),(int)dailyInfo.getTempMinFah()));
                    }
                    //设置周几
                    newViews.setTextViewText(R.id.item_week, DateFormatUtils.formatWeekday(dailyInfo.getDt()));
                    //设置天气icon
                    newViews.setImageViewResource(R.id.item_weather, getWeatherIconRes(dailyInfo.getWeatherIconID()));

                    // Rows are added after removeAllViews cleared the container, so repeated
                    // updates do not pile up duplicate rows.
                    views.addView(R.id.linearLayout, newViews);
                }

            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Replaces the full views of every widget of this provider, addressed by component.
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * 获取图标id
     *
     */
    public int getWeatherIconRes(int weatherIconID) {
        // Ids 1 to 19 map to the icons below. Any other id, such as 0 or 20, keeps the clear icon,
        // while 12 gives rain.
        int iconID = R.mipmap.clear;

        switch(weatherIconID){
            case 1 :
                iconID = R.mipmap.nt_clear;
                break;
            case 2 :
                iconID = R.mipmap.fewclouds;
                break;
            case 3 :
                iconID = R.mipmap.nt_fewclouds;
                break;
            case 4 :
                iconID = R.mipmap.scatteredclouds;
                break;
            case 5 :
                iconID = R.mipmap.nt_scatteredclouds;
                break;
            case 6 :
                iconID = R.mipmap.brokenclouds;
                break;
            case 7 :
                iconID = R.mipmap.brokenclouds;
                break;
            case 8 :
                iconID = R.mipmap.fog;
                break;
            case 9 :
                iconID = R.mipmap.fog;
                break;
            case 10 :
                iconID = R.mipmap.hazy;
                break;
            case 11 :
                iconID = R.mipmap.rain;
                break;
            case 12 :
                iconID = R.mipmap.rain;
                break;
            case 13 :
                iconID = R.mipmap.rain;
                break;
            case 14 :
                iconID = R.mipmap.rain;
                break;
            case 15 :
                iconID = R.mipmap.snow;
                break;
            case 16 :
                iconID = R.mipmap.tstorms;
                break;
            case 17 :
                iconID = R.mipmap.snow;
                break;
            case 18 :
                iconID = R.mipmap.snow;
                break;
            case 19 :
                iconID = R.mipmap.rain;
                break;

        }

        return iconID;
    }

    /**
     * 打开主app
     * @param context
     */
    public void launchMainApp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // A null launch intent makes addFlags throw, which is caught and printed, so nothing
            // opens. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
            // non-activity context.
            Intent i = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            // 启动Activity
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部按钮显示logo，点击发送widget点击事件
     * @param context
     * @param remoteViews
     */
    public  void bindLogoClick(Context context, RemoteViews remoteViews){
        // The header shows the logo, and tapping it sends the same widget-click action as the body
        // tap.
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        //注册跳转按钮广播Intent
        try {
            // Every service PendingIntent here uses request code 0. They stay distinct because
            // their actions differ, and FLAG_UPDATE_CURRENT reuses an existing one with the same
            // action.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class).setAction("com.weather.widget.WeatherClockWidgetIsland.CLICK_WIDGET"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部按钮点击跳到设置
     * @param context
     * @param remoteViews
     */
    public void bindSettingsClick(Context context, RemoteViews remoteViews){
        // The header shows the settings icon, and tapping it sends the setting action to
        // WeatherClientService.
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        //注册跳转按钮广播Intent
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction("com.weather.widget.WeatherClockWidgetIsland.CLICK_SETTING"),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * widget主体的点击（捕获异常）
     * @param context
     * @param remoteViews
     */
    public void bindContentClickGuarded(Context context, RemoteViews remoteViews){
        //注册跳转按钮广播Intent
        try {
            // Same binding as bindContentClick, but a failure is printed instead of thrown.
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class).setAction("com.weather.widget.WeatherClockWidgetIsland.CLICK_WIDGET"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * widget主体的点击
     * @param context
     * @param remoteViews
     */
    public void bindContentClick(Context context, RemoteViews remoteViews){
        //注册跳转按钮广播Intent
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction("com.weather.widget.WeatherClockWidgetIsland.CLICK_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 各种view点击事件
     * @param context
     * @param remoteViews
     */
    private void bindClickIntents(final Context context, final RemoteViews remoteViews) {
        //Widget被点击
        if (!AppStateHelper.isMainAppInstalled(context)) {
            // Without the main app, the logo header and the guarded body binding are used. With
            // it, the settings header and the plain body binding are used.
            bindLogoClick(context, remoteViews);
        } else {
            bindSettingsClick(context, remoteViews);
        }
        //Widget主体部分被点击
        if (!AppStateHelper.isMainAppInstalled(context)) {
            bindContentClickGuarded(context, remoteViews);
        } else {
            bindContentClick(context, remoteViews);
        }
        //换肤点击
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.weather.widget.WeatherClockWidgetIsland.CLICK_SKIN");
        // The skin tap sends CLICK_SKIN to the service. onReceive also handles a broadcast with
        // that same action string by reapplying the stored background.
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        //刷新点击
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.WeatherClockWidgetIsland.CLICK_REFRESH");
        // The refresh tap sends CLICK_REFRESH, the same action onReceive answers with
        // showRefreshing and that ScreenListenerReceiver broadcasts.
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
