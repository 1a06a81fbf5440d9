/*
 * Builds the light sans-serif typeface on first use and returns the same one afterwards from a
 * plain static field.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

/**
 * 温度显示的字体
 */
public class FontUtils {
    private static Typeface typeface;

    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typeface;
    }
}
