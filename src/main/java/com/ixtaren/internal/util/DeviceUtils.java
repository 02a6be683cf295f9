/*
 * Answers static questions about the device it runs on. Two methods compare the running API level
 * with fixed version codes. The third reads a battery percentage from the sticky battery
 * broadcast.
 */
package com.ixtaren.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Checks of the device's Android version, and its battery level.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean hasLollipopAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasAndroidSAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** The battery level in percent (0 to 100), or -1 when the device does not tell it. */
    public static int getCurrentBatteryLevel(Context context) {
        // Registering a null receiver only returns the last sticky battery broadcast and
        // subscribes to nothing, so there is nothing to unregister afterwards.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division scales the level to percent, so level 45 on scale 50 gives 45 * 100 /
        // 50 = 90. A missing level, or a scale of zero or less, gives -1 instead of a division by
        // zero.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
