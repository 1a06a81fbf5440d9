/*
 * Holds the forecast as a list of day entries. Each entry has a time in seconds, a high and low in
 * Celsius, and an icon id. The list and its entries are Serializable so they can travel in
 * WeatherSetModel's parcel. The shared toFah conversion serves these entries and WeatherModel
 * alike.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * 每日预报
 */
public class WeatherDailyModel implements Serializable {
    private List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * 摄氏度转华氏度
     */
    static double toFah(double celsius) {
        // The argument is a double, so no integer division happens. Example: 20 gives 20*9/5+32 =
        // 68, and 21 gives 69.8.
        return celsius * 9 / 5 + 32;
    }

    public static class WeatherDailyInfo implements Serializable {
        private long dt; //Unix秒
        private double tempMax;
        private double tempMin;
        private int weatherIconID;

        public WeatherDailyInfo(long dt, double tempMax, double tempMin, int weatherIconID) {
            this.dt = dt;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.weatherIconID = weatherIconID;
        }

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return toFah(tempMax);
        }

        public double getTempMinFah() {
            return toFah(tempMin);
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
