/*
 * Holds per-device data for pings: an install id kept in SharedPreferences and a list of recent
 * motion readings. setPreferences must run before getDeviceId, which reads through that field.
 */
package com.ixtaren.internal.network.ping;

import android.content.SharedPreferences;

import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what the SDK tells the server about this device with each ping.
 */
public final class PingTracker {
    private SharedPreferences preferences;
    /**
     * Copy-on-write, so it can be read while another thread adds to it.
     */
    private final List<GoogleMotionReading> readings = new CopyOnWriteArrayList<>();

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The id of this installation, made on first use and kept in the preferences. */
    public synchronized String getDeviceId() {
        String deviceId = preferences.getString(PilgrimPreferences.KEY_INSTALL_ID, null);
        // The method is synchronized, so two first calls on this tracker make just one id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply updates the in-memory value at once and writes to disk later, so the next read
            // already finds the id.
            preferences.edit().putString(PilgrimPreferences.KEY_INSTALL_ID, deviceId).apply();
        }
        return deviceId;
    }

    /** The motion readings activity recognition gave lately. */
    public List<GoogleMotionReading> recentReadings() {
        // Returns the live list, not a copy.
        return readings;
    }

    /** The BSSIDs of the Wi-Fi scans kept for a fix time; this SDK keeps no scans, so none. */
    public List<String> wifiScansAt(long time) {
        return Collections.emptyList();
    }
}
