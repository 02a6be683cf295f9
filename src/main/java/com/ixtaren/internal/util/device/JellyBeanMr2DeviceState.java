package com.ixtaren.internal.util.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DeviceState} that makes some "reasonable" assumptions about what is available on the device.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class JellyBeanMr2DeviceState extends JellyBeanDeviceState {

    @Override
    public boolean isWifiEnabled(@NotNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            // Scanning counts as available even with WiFi off when always-available scanning is
            // on. Any exception gives false, the same as a missing manager.
            return wifiManager.isWifiEnabled() || wifiManager.isScanAlwaysAvailable();
        } catch (Exception e) {
            // Treat any failure as WiFi being unavailable
            return false;
        }
    }
}
