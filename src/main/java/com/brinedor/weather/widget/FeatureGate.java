/*
 * Fixed switch: the constant is final and true, so isEnabled always returns true.
 */
package com.brinedor.weather.widget;

/**
 * 编译时开关：周期刷新
 */
public class FeatureGate {
    private static final boolean PERIODIC_REFRESH = true;

    public static boolean isEnabled() {
        return PERIODIC_REFRESH;
    }
}
