/*
 * Instances must come from load, which parses the saved JSON or falls back to defaults, then
 * attaches the preferences that save and the algorithm and sleep calls use. Setters change only
 * memory until save writes the whole object back. updateConfig is the path by which a server
 * config, its change check and its next ping's stop region arrive. The feature checks all read the
 * flags map of the config held at that moment.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.types.PilgrimConfig;
import com.ixtaren.api.types.StopRegion;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.NextPing;
import com.ixtaren.internal.api.types.StopDetect;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;

/**
 * The SDK's working settings: the stop-detection thresholds and polling rate, the stop region that
 * ends the current visit, and the server's config with its feature flags. save(Context) keeps them
 * as JSON in the SDK's preferences; the server's sleep and the stop-detection algorithm are kept in
 * PilgrimPreferences, where the network client reads them.
 */
public final class ConfigUpdater {
    /**
     * The whole object is stored as one JSON string under this key.
     */
    private static final String KEY = "pilgrimsdk_config";

    /**
     * transient so the JSON leaves it out. load sets it after parsing on both paths, since save
     * and the calls into PilgrimPreferences depend on it.
     */
    private transient PilgrimPreferences preferences;
    private StopDetect stopDetect = new StopDetect();
    /**
     * Starts from the StopDetect default. This initializer reads stopDetect, so that field must
     * stay declared above it, as fields initialize in order.
     */
    private long sampleRate = stopDetect.getSampleRateInSeconds();
    private String sampleRateMode = "normal";
    private PilgrimConfig config;
    private NextPing nextPing;
    private StopRegion stopRegion;

    static ConfigUpdater load(PilgrimPreferences preferences) {
        // When nothing was saved, the string read here is null.
        ConfigUpdater settings = Fson.fromJson(preferences.getSharedPreferences().getString(KEY, null), ConfigUpdater.class);
        // If parsing gives null, a fresh instance with default settings is used instead.
        if (settings == null) {
            settings = new ConfigUpdater();
        }
        settings.preferences = preferences;
        return settings;
    }

    /**
     * Writes every non-transient field, including config, nextPing and stopRegion. apply makes the
     * write asynchronous.
     */
    public void save(Context context) {
        preferences.getSharedPreferences().edit().putString(KEY, Fson.toJson(this)).apply();
    }

    public StopDetect stopDetect() {
        return stopDetect;
    }

    public StopDetect getStopDetect() {
        return stopDetect;
    }

    /** The polling interval in seconds. */
    public long sampleRate() {
        return sampleRate;
    }

    public long getPollingIntervalSeconds() {
        return sampleRate;
    }

    /** Why the polling interval is what it is: "normal", "lowbattery" or "serversleeprequest". */
    public String sampleRateMode() {
        return sampleRateMode;
    }

    /**
     * The mode is set together with the rate, so sampleRateMode always explains the value last
     * set. Neither is persisted until save is called.
     */
    public void setSampleRate(long seconds, String mode) {
        sampleRate = seconds;
        sampleRateMode = mode;
    }

    /**
     * Not part of the JSON. It is read from and written to PilgrimPreferences, so a change
     * persists at once without save.
     */
    public StopDetectionAlgorithm stopDetectionAlgorithm() {
        return preferences.getStopDetectionAlgorithm();
    }

    public void setStopDetectionAlgorithm(StopDetectionAlgorithm algorithm) {
        preferences.setStopDetectionAlgorithm(algorithm);
    }

    /**
     * Goes straight to PilgrimPreferences, and this object keeps no copy of the time.
     */
    public void setSleepUntil(long time) {
        preferences.setSleepUntil(time);
    }

    /** The region whose leaving ends the current visit, or null when there is none. */
    public StopRegion stopRegion() {
        return stopRegion;
    }

    public void setStopRegion(StopRegion stopRegion) {
        this.stopRegion = stopRegion;
    }

    public void setNextPing(NextPing nextPing) {
        this.nextPing = nextPing;
    }

    /**
     * Takes the server's config and the stop region of its next ping, and saves them if asked.
     *
     * @return true if the config differs from the one held before.
     */
    public boolean updateConfig(Context context, PilgrimConfig config, boolean save) {
        // A change is judged by comparing JSON text, so two configs count as equal only if they
        // serialize identically. config must not be null, since its next ping is read below.
        boolean changed = !Fson.toJson(config).equals(Fson.toJson(this.config));
        this.config = config;
        // Only a config that carries a next ping replaces the stop region. Otherwise the previous
        // region and next ping stay as they were.
        if (config.getNextPing() != null) {
            setNextPing(config.getNextPing());
            setStopRegion(config.getNextPing().getStopRegion());
        }
        // With save false, the new config lives only in memory until a later save.
        if (save) {
            save(context);
        }
        return changed;
    }

    /** Takes the server's config and saves it; true if it changed. */
    public boolean update(Context context, PilgrimConfig config) {
        return updateConfig(context, config, true);
    }

    /** The server's flag of that name, or null when it sent none. */
    public Boolean isFeatureEnabled(String name) {
        // Gives null, not false, when there is no config, no features map, or no entry for the
        // name, so callers can tell an unset flag from one that is off.
        return config == null || config.getFeatures() == null ? null : config.getFeatures().get(name);
    }

    /**
     * Both null and false count as off.
     */
    public boolean isEnabled(String name) {
        return Boolean.TRUE.equals(isFeatureEnabled(name));
    }

    public boolean isInMallMode() {
        return isEnabled("mallMode");
    }

    public boolean isWifiCollectionEnabled() {
        return isEnabled("collectWifi");
    }

    public boolean shouldScheduleEvernoteJob() {
        return isEnabled("scheduleEvernoteJob");
    }
}
