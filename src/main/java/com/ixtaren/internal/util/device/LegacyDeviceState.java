/*
 * Answers device-state questions using only calls that exist on every supported Android version:
 * scan time is just the current wall clock, connectivity comes from the active network info,
 * charging from the sticky battery broadcast, and WiFi from the WiFi manager alone. Each check
 * returns false when the system service or data it needs is missing, rather than throwing.
 * Version-specific subclasses such as JellyBeanDeviceState override single methods and inherit the
 * rest.
 */
package com.ixtaren.internal.util.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * This is the purest version of {@link DeviceState}, and makes no assumptions about what is available on the device.
 */
public class LegacyDeviceState extends DeviceState {

    @Override
    public long getScanTimeSeconds(@NotNull ScanResult scanResult) {
        // The ScanResult is ignored, so every result is dated "now"; for example, 12,999 ms
        // becomes 12 s because the conversion truncates.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    @Override
    public boolean isNetworkConnected(@NotNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean isCharging(@NotNull Context context) {
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null, so there is nothing to unregister.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 is used when there is no intent or no status extra; it matches neither constant
        // below, so the result is false.
        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    public boolean isWifiEnabled(@NotNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        // Only the radio state counts here; scan-always mode is not considered at this level.
        return wifiManager.isWifiEnabled();
    }

}
