/*
 * Robolectric tests of the widget against MainWeatherApp as the provider. They cover placing,
 * updates, units, clicks, install and removal of the main app, alarms, the screen-on limit and
 * shutdown. Shared helpers place the widget, click views and send broadcasts, then run started
 * services. Views are always read from the launcher's current view for widgetId, so after rotate
 * only state the widget pushed to the system remains.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.SharedPrefs;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication phone = shadowOf(app);
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    private int widgetId;

    @Before
    public void setUp() {
        // Each test starts with seven Lisbon days in Celsius. Tests that need other data call
        // setWeather again.
        MainWeatherApp.setWeather(weather("Lisbon", 7), new WeatherConfig(0));
    }

    /** dt 为中午，时区不影响星期 */
    private static WeatherSetModel weather(String city, int days) {
        List<WeatherDailyModel.WeatherDailyInfo> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Highs rise by one from 20, the low stays 10 and the icon is 11, so seven days give
            // highs 20 to 26.
            list.add(new WeatherDailyModel.WeatherDailyInfo(1765540800L + i * 86400L, 20 + i, 10, 11));
        }
        return new WeatherSetModel(new WeatherModel(city, "Rain", 11, 15.6), new WeatherDailyModel(list));
    }

    private void place() throws Exception {
        widgetId = launcher.createWidget(WidgetProvider.class, R.layout.weather_widget);
        Phone.runStartedServices();
    }

    private void installAndPlace() throws Exception {
        MainWeatherApp.install();
        place();
        // Drops activities started while placing, so later getNextStartedActivity checks see only
        // what the test itself causes.
        phone.clearNextStartedActivities();
    }

    private <T extends View> T view(int id) {
        return launcher.getViewFor(widgetId).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        Phone.runStartedServices();
    }

    private void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        Phone.runStartedServices();
    }

    /** 桌面重建视图，只剩系统保存的内容 */
    private void rotate() {
        launcher.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
    }

    private int drawableRes(int id) {
        // Robolectric records which resource id a drawable was created from; that lets the test
        // compare icons by id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placingShowsWeatherAtOnceAndSchedulesHalfHourAlarm() {
        MainWeatherApp.install();
        // Services are not run here, so the city must already be filled in while placing.
        widgetId = launcher.createWidget(WidgetProvider.class, R.layout.weather_widget);
        assertEquals("Lisbon", text(R.id.city));
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void weatherUpdateShowsTodayAndAtMostFourForecastDays() throws Exception {
        installAndPlace();
        broadcast(new Intent("com.weather.widget.WeatherClockWidgetIsland.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", weather("Porto", 7)));
        assertEquals("Porto", text(R.id.city));
        assertEquals("Rain", text(R.id.weather_des));
        // The top line uses entry 0: high 20, low 10, with degree signs and no decimals.
        assertEquals("20°/10°", text(R.id.max_min));
        assertNotNull(((ImageView) view(R.id.temp)).getDrawable());
        assertEquals(R.mipmap.rain, drawableRes(R.id.icon_weather));
        assertEquals(View.GONE, view(R.id.loading_error).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.relativeLayout).getVisibility());
        ViewGroup forecast = view(R.id.linearLayout);
        // The forecast starts at entry 1, which gives 21°/10° in the first row. Of seven entries,
        // only entries 1 to 4 become rows.
        assertEquals(4, forecast.getChildCount());
        // Expects English short day names from the test's default locale.
        assertEquals("Sat", ((TextView) forecast.getChildAt(0).findViewById(R.id.item_week)).getText());
        assertEquals("21°/10°", ((TextView) forecast.getChildAt(0).findViewById(R.id.item_temp)).getText());
    }

    @Test
    public void fahrenheitFromMainAppConfig() throws Exception {
        MainWeatherApp.setWeather(weather("Lisbon", 2), new WeatherConfig(1));
        installAndPlace();
        // 20 becomes 68 and 10 becomes 50. The first row's 21 gives 69.8 but is expected as 69, so
        // the shown value is cut rather than rounded.
        assertEquals("68°/50°", text(R.id.max_min));
        ViewGroup forecast = view(R.id.linearLayout);
        assertEquals("69°/50°", ((TextView) forecast.getChildAt(0).findViewById(R.id.item_temp)).getText());
    }

    @Test
    public void refreshClickShowsProgressAndAsksWeatherAgain() throws Exception {
        installAndPlace();
        MainWeatherApp.setWeather(weather("Porto", 2), new WeatherConfig(0));
        click(R.id.iv_refresh);
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
        assertEquals("Porto", text(R.id.city));
        //5秒后恢复刷新按钮，天气仍在
        Thread.sleep(6000);
        rotate();
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertEquals("Porto", text(R.id.city));
    }

    @Test
    public void skinClickPaintsNextColour() throws Exception {
        installAndPlace();
        // Seeds the current colour so the two clicks step through R.array.widget_skins from a
        // known place.
        SharedPrefs.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", "#B0000000");
        click(R.id.iv_skin);
        click(R.id.iv_skin);
        rotate();
        assertEquals("Lisbon", text(R.id.city));
        // The expected value is two positions after the seeded one in that array, wrapping at its
        // end.
        assertEquals("#B0C62828", SharedPrefs.getString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null));
        broadcast(new Intent("com.weather.widget.WeatherClockWidgetIsland.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", weather("Porto", 2)));
        rotate();
        BitmapDrawable background = (BitmapDrawable) ((ImageView) view(R.id.widget_background)).getDrawable();
        // Pixel (0,0) of the solid bitmap equals the saved colour, showing the skin survives a
        // later weather update and a rebuild.
        assertEquals(0xB0C62828, background.getBitmap().getPixel(0, 0));
    }

    @Test
    public void widgetAndSettingsClicksLaunchMainApp() throws Exception {
        installAndPlace();
        // Rebuilt first so the clicks go through the pending intents the system kept.
        rotate();
        click(R.id.relativeLayout);
        assertEquals(MainWeatherApp.PACKAGE, phone.getNextStartedActivity().getComponent().getPackageName());
        assertEquals(R.mipmap.icon_settings, drawableRes(R.id.iv_setting));
        click(R.id.iv_setting);
        assertEquals(MainWeatherApp.PACKAGE, phone.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void mainAppInstalledFirstTimeOnly() throws Exception {
        place();
        // The widget exists before install. The first install must swap the settings icon, open
        // the main app and load Lisbon, and a second install broadcast must launch nothing.
        MainWeatherApp.install();
        Phone.runStartedServices();
        assertEquals(R.mipmap.icon_settings, drawableRes(R.id.iv_setting));
        assertEquals(MainWeatherApp.PACKAGE, phone.getNextStartedActivity().getComponent().getPackageName());
        assertEquals("Lisbon", text(R.id.city));
        MainWeatherApp.install();
        assertNull(phone.getNextStartedActivity());
    }

    @Test
    public void mainAppRemovedShowsLogoThatOpensStore() throws Exception {
        installAndPlace();
        // After removal the last weather stays on screen, but the settings button becomes the
        // logo, and its click opens the store page.
        MainWeatherApp.remove();
        Phone.runStartedServices();
        rotate();
        assertEquals("Lisbon", text(R.id.city));
        assertEquals(R.mipmap.weather_logo, drawableRes(R.id.iv_setting));
        click(R.id.iv_setting);
        assertEquals(Uri.parse("market://details?id=com.brinedor.temperature.weather"), phone.getNextStartedActivity().getData());
    }

    @Test
    public void otherPackageIgnored() throws Exception {
        place();
        // PACKAGE_ADDED for some other package must neither launch anything nor change the
        // settings icon.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertNull(phone.getNextStartedActivity());
        assertEquals(R.mipmap.weather_logo, drawableRes(R.id.iv_setting));
    }

    @Test
    public void alarmFiredAsksWeather() throws Exception {
        installAndPlace();
        MainWeatherApp.setWeather(weather("Porto", 2), new WeatherConfig(0));
        // Fires the alarm's PendingIntent by hand. getNextScheduledAlarm also takes the alarm off
        // the list, unlike peekNextScheduledAlarm.
        alarms.getNextScheduledAlarm().operation.send();
        Phone.runStartedServices();
        assertEquals("Porto", text(R.id.city));
    }

    @Test
    public void periodicRefreshAsksNothingWithoutWidget() throws Exception {
        // The main app is installed but no widget is placed, so the periodic broadcast must start
        // no service.
        MainWeatherApp.install();
        Phone.runStartedServices();
        broadcast(new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
        assertNull(phone.getNextStartedService());
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() throws Exception {
        installAndPlace();
        MainWeatherApp.setWeather(weather("Porto", 2), new WeatherConfig(0));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Porto", text(R.id.city));
        MainWeatherApp.setWeather(weather("Faro", 2), new WeatherConfig(0));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Porto", text(R.id.city));
        //上次刷新提前10分钟
        SharedPrefs.putLong(app, "screen_on", SharedPrefs.getLong(app, "screen_on", 0L) - 10 * 60 * 1000L);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Faro", text(R.id.city));
    }

    @Test
    public void screenOnWithoutMainAppShowsRefreshing() throws Exception {
        place();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
        // INVISIBLE, not GONE, keeps the button's space while the spinner shows.
        assertEquals(View.INVISIBLE, view(R.id.iv_refresh).getVisibility());
    }

    @Test
    public void noMainAppKeepsLoadingError() throws Exception {
        place();
        assertEquals(View.VISIBLE, view(R.id.loading_error).getVisibility());
        assertEquals(View.GONE, view(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void widgetRemovedCancelsAlarmAndStopsService() throws Exception {
        installAndPlace();
        // The system sends ACTION_APPWIDGET_DISABLED when the last widget of a provider goes. The
        // component aims it at WidgetProvider only.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, WidgetProvider.class)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(WeatherClientService.class.getName(), phone.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unknownIconIdShowsClear() {
        // An id with no mapped icon falls back to R.mipmap.clear.
        assertEquals(R.mipmap.clear, new WidgetProvider().getWeatherIconRes(99));
    }
}
