/*
 * Gives each SDK module one object through which it reaches context, logging, networking, storage,
 * configuration and detection services. Implementations provide the abstract getters. The default
 * methods only forward to those getters or to process-wide objects, so each alias returns the same
 * instance as the getter it wraps. It extends ServiceLocator, so anything that needs only the
 * logger's services can be given the narrower type.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import app.data.db.DatabaseProvider;
import app.logging.Logger;
import app.wifi.SdkConfig;

import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.api.types.LocationAuthorization;
import com.ixtaren.internal.network.NetworkPilgrimApi;
import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.api.ApiExecutor;
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy;
import com.ixtaren.internal.util.DateTimeUtils;
import com.ixtaren.internal.util.LocationAuth;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.PilgrimUserInfo;

import java.util.List;

import notification.NotificationConfigStore;
import notification.VisitNotificationHandler;
import sdk.internal.core.data.store.StateStore;

/**
 * The SDK's services as its modules reach them. Callers name them in three styles (getX(), x() and
 * Kotlin's x); the short names are the getters under another name.
 */
public interface PilgrimServices extends ServiceLocator {
    Context getContext();

    Logger getLogger();

    PilgrimErrorReporter getErrorReporter();

    /** The app's handlers for what the SDK detects. */
    SdkConfig getCore();

    ApiExecutor getApiExecutor();

    NetworkPilgrimApi getRequests();

    PilgrimPreferences getPreferences();

    NotificationConfigStore getNotificationSettings();

    /** Gives the id of the Wi-Fi network at a stop. */
    DeviceInfo getIdProvider();

    /** The listeners that see every successful reply of the server. */
    ResponseInterceptor responseListeners();

    /** Decides which visits reach the app's notification handler. */
    VisitNotificationHandler visitDetectorConfig();

    /**
     * Builds a new speed strategy for each location. All of its state is in preferences, so a new
     * instance carries on where the last one stopped.
     */
    BaseSpeedStrategy.Factory speedStrategyFactory();

    /** The motions activity recognition gave lately, which stop detection gets with each location. */
    List<GoogleMotionReading> motionReadings();

    /** The user the app named with PilgrimSdk.setUserInfo. */
    default PilgrimUserInfo getUserSettings() {
        // Goes through the SDK singleton, not through this locator, so it reflects the latest
        // setUserInfo call on that singleton.
        return PilgrimSdk.get().getUserInfo();
    }

    default Logger logger() {
        return getLogger();
    }

    default PilgrimErrorReporter errorReporter() {
        return getErrorReporter();
    }

    default DatabaseProvider database() {
        return getDatabase();
    }

    default SdkConfig sdkConfig() {
        return getCore();
    }

    default SdkPreferences sdkPreferences() {
        return getSdkPreferences();
    }

    default ApiExecutor apiExecutor() {
        return getApiExecutor();
    }

    /**
     * Returns the same executor as apiExecutor(). The two names stay for their existing callers.
     */
    default ApiExecutor getRequestExecutor() {
        return getApiExecutor();
    }

    default PilgrimPreferences getSettings() {
        return getPreferences();
    }

    default ConfigUpdater configUpdater() {
        return getConfigUpdater();
    }

    default StateStore getStateStore() {
        // Returns the database itself, so the state store and database() are one object, and
        // writes through either one reach the same storage.
        return getDatabase();
    }

    default NotificationConfigStore getNotificationConfigStore() {
        return getNotificationSettings();
    }

    default LocationAuthorization locationAuth() {
        // Makes a new value from the context on each call rather than caching it, so a change to
        // location permission shows up on the next call.
        return LocationAuth.getDefault(getContext());
    }

    default DateTimeUtils dateTimeUtils() {
        // Always the shared singleton, so time helpers keep no state per service.
        return DateTimeUtils.INSTANCE;
    }
}
