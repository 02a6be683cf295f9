/*
 * Builds and owns one of each SDK service, wired in a constructor whose order matters. Preferences
 * come first, since the ping tracker, SDK preferences and settings read them. The logger and
 * network client come late, as they take this partly built object. Most getters come in pairs
 * returning the same instance. The single instance sits in a static field set from outside.
 * visitDetectorConfig is the one method that builds a new object on each call.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import app.data.db.DatabaseProvider;
import app.logging.AndroidLogger;
import app.logging.Logger;
import app.wifi.SdkConfig;

import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.network.NetworkPilgrimApi;
import com.ixtaren.internal.network.PilgrimNetworkClient;
import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.api.ApiExecutor;
import com.ixtaren.internal.network.ping.PingTracker;
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy;
import com.ixtaren.pilgrim.PilgrimErrorReporter;

import java.util.List;

import notification.NotificationConfigStore;
import notification.VisitNotificationHandler;
import notification.VisitNotificationSender;

/**
 * Holds the SDK's services: its preferences and settings, its database, the request executor with
 * its response interceptor and the server calls, the logger and error reporter, and the app's
 * handlers (the SdkConfig, null when the SDK was not configured in this process).
 */
public final class PilgrimManager implements PilgrimServices, PilgrimDataStore {
    /**
     * volatile so a value set on one thread is seen on others. It stays null until setInstance is
     * called.
     */
    private static volatile PilgrimManager instance;

    private final Context context;
    private final SdkConfig sdkConfig;
    private final PilgrimPreferences preferences;
    private final ResponseInterceptor responseInterceptor = new ResponseInterceptor();
    /**
     * The executor takes the interceptor declared above it. Field initializers run in order, so
     * that field must stay first.
     */
    private final ApiExecutor apiExecutor = new ApiExecutor(responseInterceptor);
    private final PingTracker pingTracker = new PingTracker();
    private final SdkPreferences sdkPreferences;
    private final ConfigUpdater configUpdater;
    private final DatabaseProvider database;
    private final DeviceInfo deviceInfo;
    private final Logger logger;
    private final PilgrimErrorReporter errorReporter = new SdkErrorReporter();
    private final NotificationConfigStore notificationConfigStore;
    private final NetworkPilgrimApi requests;
    private final BaseSpeedStrategy.Factory speedStrategyFactory;

    public PilgrimManager(Context context, SdkConfig sdkConfig) {
        // Only the application context is stored. The preferences below get the context as given,
        // and init takes its application context itself.
        this.context = context.getApplicationContext();
        this.sdkConfig = sdkConfig;
        // init may return an instance made earlier for the same application, so this object shares
        // it with PilgrimPreferences.get().
        this.preferences = PilgrimPreferences.init(context);
        // The tracker is given the SDK's own preferences file, not the app's.
        pingTracker.setPreferences(preferences.getSharedPreferences());
        // Registered on the interceptor before the network client below exists, so it is in place
        // for the first reply.
        responseInterceptor.register(new UserStateProvider(this.context, sdkConfig));
        this.sdkPreferences = new SdkPreferences(preferences.getSharedPreferences());
        // load needs the preferences set, so it must follow their init.
        this.configUpdater = ConfigUpdater.load(preferences);
        this.database = new DatabaseProvider(this.context);
        this.deviceInfo = new DeviceInfo(this.context);
        // The logger and the network client receive this object before the constructor has
        // finished. Fields assigned after them are still null at that moment, so any field they
        // read at once must be assigned above these lines.
        this.logger = new AndroidLogger(this, deviceInfo);
        this.notificationConfigStore = new NotificationConfigStore(this.context);
        this.requests = new PilgrimNetworkClient(this.context, this);
        this.speedStrategyFactory = new BaseSpeedStrategy.Factory(this);
    }

    public static PilgrimManager getInstance() {
        return instance;
    }

    public static void setInstance(PilgrimManager manager) {
        instance = manager;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public PilgrimPreferences getPreferences() {
        return preferences;
    }

    public PilgrimPreferences preferences() {
        return preferences;
    }

    @Override
    public ApiExecutor getApiExecutor() {
        return apiExecutor;
    }

    public PingTracker getPingTracker() {
        return pingTracker;
    }

    public PingTracker pingTracker() {
        return pingTracker;
    }

    /**
     * This may be null when the SDK was not configured in this process.
     */
    @Override
    public SdkConfig getCore() {
        return sdkConfig;
    }

    @Override
    public SdkPreferences getSdkPreferences() {
        return sdkPreferences;
    }

    @Override
    public ConfigUpdater getConfigUpdater() {
        return configUpdater;
    }

    public ConfigUpdater settings() {
        return configUpdater;
    }

    @Override
    public DatabaseProvider getDatabase() {
        return database;
    }

    @Override
    public DeviceInfo getIdProvider() {
        return deviceInfo;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PilgrimErrorReporter getErrorReporter() {
        return errorReporter;
    }

    @Override
    public NotificationConfigStore getNotificationSettings() {
        return notificationConfigStore;
    }

    @Override
    public NetworkPilgrimApi getRequests() {
        return requests;
    }

    public NetworkPilgrimApi api() {
        return requests;
    }

    @Override
    public ResponseInterceptor responseListeners() {
        return responseInterceptor;
    }

    @Override
    public VisitNotificationHandler visitDetectorConfig() {
        // Builds a new sender from the current handlers on every call. It reads the handlers from
        // sdkConfig, so it needs that config to be non-null.
        return new VisitNotificationSender(logger, notificationConfigStore, errorReporter,
                sdkConfig.getNotificationHandler(), sdkConfig.getExceptionHandler());
    }

    @Override
    public BaseSpeedStrategy.Factory speedStrategyFactory() {
        return speedStrategyFactory;
    }

    @Override
    public List<GoogleMotionReading> motionReadings() {
        return pingTracker.recentReadings();
    }
}
