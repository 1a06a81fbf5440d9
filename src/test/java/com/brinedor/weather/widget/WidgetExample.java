/*
 * Robolectric example that sets up seven forecast days, installs MainWeatherApp, places one widget
 * and prints what its views show. The printout covers city, description and high/low. It also
 * shows which of the main layout, error view and progress are visible, plus each forecast row's
 * weekday and temperature. Nothing is asserted, so it passes whatever the widget shows.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例：安装主app替身，把小部件放到桌面上，打印它显示的内容。
 * mvn -B -q test -Dtest=WidgetExample
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {

    @Test
    public void showWidget() throws Exception {
        long today = 1765497600L; //2025-12-12
        List<WeatherDailyModel.WeatherDailyInfo> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Day i starts i*86400 seconds after the first. The high is 16+i. The low is 9+i/2
            // with integer division, giving 9,9,10,10,11,11,12. The icon id is 2i+1.
            week.add(new WeatherDailyModel.WeatherDailyInfo(today + i * 86400L, 16 + i, 9 + i / 2, 2 * i + 1));
        }
        // Weather is set before install so that a request caused by the install broadcast already
        // finds data. Config 0 selects Celsius.
        MainWeatherApp.setWeather(new WeatherSetModel(new WeatherModel("Lisbon", "Few clouds", 2, 15.6),
                new WeatherDailyModel(week)), new WeatherConfig(0));
        MainWeatherApp.install();

        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = launcher.getViewFor(launcher.createWidget(WidgetProvider.class, R.layout.weather_widget));
        Phone.runStartedServices();

        System.out.println("city:        " + text(widget, R.id.city));
        System.out.println("description: " + text(widget, R.id.weather_des));
        System.out.println("max/min:     " + text(widget, R.id.max_min));
        System.out.println("visible:     relativeLayout=" + shown(widget, R.id.relativeLayout)
                + " loading_error=" + shown(widget, R.id.loading_error) + " progress=" + shown(widget, R.id.progress));
        ViewGroup forecast = widget.findViewById(R.id.linearLayout);
        for (int i = 0; i < forecast.getChildCount(); i++) {
            View item = forecast.getChildAt(i);
            System.out.println("forecast:    " + text(item, R.id.item_week) + " " + text(item, R.id.item_temp));
        }
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
