/*
 * Wraps one private SharedPreferences file, made once per application context by init and shared
 * through a static field. Each setter writes its key in its own edit with apply, so writes are
 * asynchronous and not grouped. Reads fall back to a default such as 0, -1, false or EMA when a
 * key is missing. Ping counting and clear read the current values before they edit.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtaren.internal.api.types.StopDetectionAlgorithm;

import java.util.Calendar;
import java.util.Date;

/**
 * The SDK's own preferences file, apart from the app's.
 */
public final class PilgrimPreferences {
    /**
     * Name of the file itself, so changing it would start from empty settings.
     */
    public static final String NAME = "pilgrimsdk";
    /** Kept by {@link #clear()}: they name the installation and the server, not the user. */
    public static final String KEY_INSTALL_ID = "pilgrimsdk_install_id";
    public static final String KEY_SERVER_URL = "pilgrimsdk_server_url";
    private static final String KEY_SLEEP_UNTIL = "pilgrimsdk_sleep_until";
    private static final String KEY_STOP_DETECTION_ALGORITHM = "pilgrimsdk_stop_detection_algorithm";
    private static final String KEY_LAST_PING_DATE = "pilgrimsdk_last_ping_date";
    private static final String KEY_PINGS_ON_LAST_PING_DAY = "pilgrimsdk_pings_on_last_ping_day";
    private static final String KEY_RADAR_ENABLED = "pilgrimsdk_radar_enabled";

    /**
     * volatile so get(), which is not synchronized, sees the instance that init publishes.
     */
    private static volatile PilgrimPreferences instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private PilgrimPreferences(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The SDK's preferences in the context's application, made on the first call for it. */
    public static synchronized PilgrimPreferences init(Context context) {
        Context application = context.getApplicationContext();
        // Compares by reference. A different application context replaces the instance, while
        // earlier holders keep the old one.
        if (instance == null || instance.context != application) {
            instance = new PilgrimPreferences(application);
        }
        return instance;
    }

    /** The preferences made by {@link #init(Context)}, or null before it. */
    public static PilgrimPreferences get() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public SharedPreferences sharedPreferences() {
        return sharedPreferences;
    }

    /** Epoch milliseconds until which the server asked the SDK not to call it. */
    public long getSleepUntil() {
        // 0 when never set. That time lies in the past, so it means no sleep is in force.
        return sharedPreferences.getLong(KEY_SLEEP_UNTIL, 0L);
    }

    public void setSleepUntil(long time) {
        sharedPreferences.edit().putLong(KEY_SLEEP_UNTIL, time).apply();
    }

    public StopDetectionAlgorithm getStopDetectionAlgorithm() {
        String name = sharedPreferences.getString(KEY_STOP_DETECTION_ALGORITHM, null);
        // A missing key gives EMA. valueOf throws IllegalArgumentException when the stored name
        // matches no constant.
        return name == null ? StopDetectionAlgorithm.EMA : StopDetectionAlgorithm.valueOf(name);
    }

    public void setStopDetectionAlgorithm(StopDetectionAlgorithm algorithm) {
        // Stores the constant's name, so renaming a constant stops values saved earlier from being
        // read back.
        sharedPreferences.edit().putString(KEY_STOP_DETECTION_ALGORITHM, algorithm.name()).apply();
    }

    /** When the server was last pinged for a search, or null if never. */
    public Date getLastPingDate() {
        // -1 marks never set, and any stored time below 0 reads as null too.
        long time = sharedPreferences.getLong(KEY_LAST_PING_DATE, -1L);
        return time < 0 ? null : new Date(time);
    }

    /** Records a search ping and counts it for its day. */
    public void setLastPingDate(Date date) {
        Date last = getLastPingDate();
        // Example: with a last ping earlier the same day and 3 counted, this gives 4. A ping on
        // another day, or the first ever, restarts at 1. date must not be null.
        int count = last != null && isSameDay(last, date) ? getPingsOnLastPingDay() + 1 : 1;
        // Both keys go into one edit, so the date and its count are applied together.
        sharedPreferences.edit().putLong(KEY_LAST_PING_DATE, date.getTime()).putInt(KEY_PINGS_ON_LAST_PING_DAY, count).apply();
    }

    /** How many search pings were made on the day of the last one. */
    public int getPingsOnLastPingDay() {
        // The count belongs to the day of the stored date. If that day is past, it still reports
        // that day's pings, not 0.
        return sharedPreferences.getInt(KEY_PINGS_ON_LAST_PING_DAY, 0);
    }

    public boolean isRadarEnabled() {
        return sharedPreferences.getBoolean(KEY_RADAR_ENABLED, false);
    }

    public void setRadarEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(KEY_RADAR_ENABLED, enabled).apply();
    }

    /** When the first of the failed stop searches since the last success was made, or 0. */
    public long lastFailedRequestTime() {
        // This key literal is repeated in the setter below, and the two must stay equal.
        return sharedPreferences.getLong("pilgrimsdk_last_failed_request_time", 0L);
    }

    public void setLastFailedRequestTime(long time) {
        put("pilgrimsdk_last_failed_request_time", time);
    }

    public void setFailedRequestRetries(int retries) {
        put("pilgrimsdk_failed_request_retries", retries);
    }

    /** When the user was first seen stopped outside the stop region, or -1. */
    public void setStoppedExitTime(long time) {
        put("pilgrimsdk_stopped_exit_time", time);
    }

    public void setLastStillSailingTime(long time) {
        put("pilgrimsdk_last_still_sailing_time", time);
    }

    public void setVisitTime(long time) {
        put("pilgrimsdk_visit_time", time);
    }

    public void setVisitAttempts(int attempts) {
        put("pilgrimsdk_visit_attempts", attempts);
    }

    public void setLastVisitId(long id) {
        put("pilgrimsdk_last_visit_id", id);
    }

    /**
     * These two keys lack the pilgrimsdk_ prefix, but clear removes them just the same.
     */
    public void setGeofenceChecksum(String checksum) {
        sharedPreferences.edit().putString("geofence_checksum", checksum).apply();
    }

    public void setFetchGeofences(boolean fetch) {
        sharedPreferences.edit().putBoolean("fetch_geofences", fetch).apply();
    }

    /**
     * Each put is its own edit and apply, so consecutive setter calls do not land together.
     */
    private void put(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    private void put(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /** Removes everything but the install id and the server URL. */
    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // getAll is read before any removal. Removals are staged on the editor and land in one
        // apply.
        for (String key : sharedPreferences.getAll().keySet()) {
            if (!key.equals(KEY_INSTALL_ID) && !key.equals(KEY_SERVER_URL)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** True when both dates fall on the same day of this device's calendar. */
    public static boolean isSameDay(Date first, Date second) {
        // Uses the device's time zone at the time of the call. Example: 23:30 and 00:10 the next
        // morning differ in DAY_OF_YEAR and give false.
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // The year is compared too, since DAY_OF_YEAR alone would match the same date a year
        // apart.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
