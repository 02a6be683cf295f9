package com.ixtaren.internal.network.ping;

import android.content.SharedPreferences;

import com.ixtaren.internal.pilgrim.PilgrimPreferences;

import java.util.UUID;

/**
 * Keeps what the SDK tells the server about this device with each ping.
 */
public final class PingTracker {
    private SharedPreferences preferences;

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The id of this installation, made on first use and kept in the preferences. */
    public synchronized String getDeviceId() {
        String deviceId = preferences.getString(PilgrimPreferences.KEY_INSTALL_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(PilgrimPreferences.KEY_INSTALL_ID, deviceId).apply();
        }
        return deviceId;
    }
}
