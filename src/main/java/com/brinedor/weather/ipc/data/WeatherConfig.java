/*
 * Serializable holder for the unit choice, sent inside the provider's Bundle under
 * INTENT_KEY_CONFIG.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * 主app的设置
 */
public class WeatherConfig implements Serializable {
    private int temperatureUnit; //0 摄氏度，1 华氏度

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
