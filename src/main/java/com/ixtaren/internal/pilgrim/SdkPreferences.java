/*
 * Reads and writes the SDK's log level, its log-persistence flag and its geofence area in the
 * SharedPreferences it is given. Each setter writes in a single apply() edit.
 */
package com.ixtaren.internal.pilgrim;

import android.content.SharedPreferences;

import com.ixtaren.pilgrim.LogLevel;

/**
 * The SDK's log settings, from PilgrimSdk.Builder, and the geofence area, in the SDK's preferences.
 */
public final class SdkPreferences {
    private final SharedPreferences preferences;

    public SdkPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public LogLevel getLogLevel() {
        // Falls back to INFO when nothing is stored. A stored string that is not a LogLevel
        // constant makes valueOf throw IllegalArgumentException.
        return LogLevel.valueOf(preferences.getString("pilgrimsdk_log_level", LogLevel.INFO.name()));
    }

    /** True when logs are also kept in the SDK's database. */
    public boolean isPersistLogsEnabled() {
        return preferences.getBoolean("pilgrimsdk_persist_logs", false);
    }

    public void setLogging(LogLevel level, boolean persistLogs) {
        // Writes both keys in one edit, so a reader never sees a new level alongside an old
        // persist flag.
        preferences.edit().putString("pilgrimsdk_log_level", level.name()).putBoolean("pilgrimsdk_persist_logs", persistLogs).apply();
    }

    public void setGeofenceArea(String area) {
        preferences.edit().putString("geofence_area", area).apply();
    }
}
