/*
 * Reads device state through Android system services each time it is asked, keeping only the
 * context it was built with. No result is cached between calls.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtaren.internal.util.device.DeviceState;

/**
 * What the SDK notes about the device: its location settings, its Wi-Fi, and the Wi-Fi network it
 * is connected to.
 */
public final class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /** The BSSID of the Wi-Fi network the device is connected to, or null. */
    public String getId() {
        // getConnectionInfo may return null, which the next line maps to a null id.
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * Returns this same object, so callers reach the location checks below through it.
     */
    public DeviceInfo getLocationProvider() {
        return this;
    }

    public DeviceState getWifiHelper() {
        return DeviceState.factory.getInstance();
    }

    /**
     * True only when both the GPS and the network provider are disabled. Either one being enabled
     * counts as on.
     */
    public boolean areLocationServicesOff(Context context) {
        return isOff(context, LocationManager.GPS_PROVIDER) && isNetworkProviderOff(context);
    }

    public boolean isNetworkProviderOff(Context context) {
        return isOff(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Uses the context passed in, not the one stored in the field.
     */
    private static boolean isOff(Context context, String provider) {
        return !((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(provider);
    }
}
