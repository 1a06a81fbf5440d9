/*
 * Serializable record of the current weather: city, description, icon id and temperature in
 * Celsius, with a Fahrenheit value worked out on each call.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * 当前天气
 */
public class WeatherModel implements Serializable {
    private String city;
    private String weatherDesc;
    private int weatherIconID;
    private double currentTemp; //摄氏度

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        // Uses the same conversion as the forecast entries, so 15.6 becomes 15.6*9/5+32 = 60.08.
        return WeatherDailyModel.toFah(currentTemp);
    }
}
