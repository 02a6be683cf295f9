package com.ixtaren.internal.util;

import android.os.Build;

/**
 * Checks of the device's Android version.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean hasLollipopAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasAndroidSAndAbove() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
