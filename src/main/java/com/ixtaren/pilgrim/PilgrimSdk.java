/*
 * Keeps the app's configuration in one volatile instance and, when configured, sets up the SDK's
 * manager, request builder and engine. The instance methods answer questions about the user and
 * the current location and pass journey calls to the engine's trip module. The Companion handles
 * setup, start and stop, stored data, feedback, geofences, the foreground service and debug text.
 * with must run before get, getInstallId, leaveVisitFeedback, getCachedGeofences and getDebugInfo,
 * which all go through get and throw otherwise. Other calls reach the manager and engine
 * singletons directly and rely on with having installed them.
 */
package com.ixtaren.pilgrim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import app.error.FailureException;
import app.wifi.SdkConfig;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Empty;
import com.ixtaren.api.types.Journey;
import com.ixtaren.api.types.JourneyDestinationType;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.data.db.tables.GeofenceTable;
import com.ixtaren.internal.network.ApiCall;
import com.ixtaren.internal.network.request.NetworkRequest;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.network.response.CurrentLocationResponse;
import com.ixtaren.internal.pilgrim.LastKnownUserState;
import com.ixtaren.internal.pilgrim.PilgrimEngine;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;
import com.ixtaren.internal.pilgrim.TripFeature;
import com.ixtaren.internal.pilgrim.UserStateProvider;
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire;
import com.ixtaren.internal.services.PilgrimForegroundService;
import com.ixtaren.internal.util.FsLog;
import com.ixtaren.internal.util.device.DeviceState;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK's entry point. The app configures it once with {@link #with(Builder)}; {@link #get()}
 * then returns that instance. Java reaches the class-level calls through {@link #Companion},
 * Kotlin through the static methods of the same names.
 */
public final class PilgrimSdk {
    /**
     * Java code reaches calls that have no static wrapper here, such as start or clearAllData,
     * through this field.
     */
    public static final Companion Companion = new Companion();

    /** The SDK's own preferences file, apart from the app's. */
    private static final String PREFERENCES_NAME = "pilgrimsdk";
    /**
     * Key of the generated install id in the SDK's preferences file. Renaming it would give every
     * installation a new id.
     */
    private static final String KEY_INSTALL_ID = "pilgrimsdk_install_id";
    /**
     * Written by enableForeground and stopForeground and read by isForegroundModeEnabled. It
     * records what was asked, not whether the service is running.
     */
    private static final String KEY_FOREGROUND_MODE = "pilgrimsdk_foreground_mode";

    /**
     * Volatile, so a configuration set on one thread is seen by get on others. with replaces it
     * whole.
     */
    private static volatile PilgrimSdk instance;

    private final Context context;
    private final LogLevel logLevel;
    private final boolean debugLogsEnabled;
    private final boolean liveConsoleEventsEnabled;
    private final PilgrimNotificationHandler notificationHandler;
    private final String consumerKey;
    private final String consumerSecret;
    /**
     * Volatile, so a value set on one thread is seen on others. The builder does not set it, so it
     * starts null.
     */
    private volatile PilgrimUserInfo userInfo;

    /**
     * Copies the builder's values once, so later setter calls on the builder do not change this
     * instance.
     */
    private PilgrimSdk(Builder builder) {
        this.context = builder.context;
        this.logLevel = builder.logLevel;
        this.debugLogsEnabled = builder.debugLogsEnabled;
        this.liveConsoleEventsEnabled = builder.liveConsoleEventsEnabled;
        this.notificationHandler = builder.notificationHandler;
        this.consumerKey = builder.consumerKey;
        this.consumerSecret = builder.consumerSecret;
    }

    public static void with(Builder builder) {
        Companion.with(builder);
    }

    public static PilgrimSdk get() {
        return Companion.get();
    }

    public static String getInstallId() {
        return Companion.getInstallId();
    }

    public static String getDebugInfo() {
        return Companion.getDebugInfo();
    }

    public void setUserInfo(PilgrimUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The user state the server last told, or null if it told none. */
    public LastKnownUserState getUserState() {
        // Reads through the context kept at configuration, which the builder made the application
        // context.
        return UserStateProvider.getLastKnownState(context);
    }

    /**
     * Asks the server where the device's last known location is: the place and the geofences that
     * contain it. Blocks, so it must not run on the main thread.
     */
    public Result<CurrentLocation, Exception> getCurrentLocation() {
        try {
            // The network check comes first, so no location lookup is spent when the request could
            // not be sent.
            if (!DeviceState.factory.getInstance().isNetworkConnected(context)) {
                return new Result.Err<>(new FailureException("We don't have a network connection, won't try to ping server."));
            }
            // Tasks.await blocks the calling thread. On the main thread it throws, and the catch
            // below turns that into an Err.
            Location location = Tasks.await(LocationServices.getFusedLocationProviderClient(context).getLastLocation());
            if (location == null) {
                return new Result.Err<>(new FailureException("No location is known yet"));
            }
            PilgrimManager manager = PilgrimManager.getInstance();
            // The ping goes through the shared manager's API executor and carries the ping
            // tracker's device id.
            ApiCall<CurrentLocationResponse> call = manager.getApiExecutor().execute(Requests.getInstance().buildPingCurrent(
                    new FoursquareLocation(location), System.currentTimeMillis(), 1, true, manager.getPingTracker().getDeviceId()));
            CurrentLocationResponse response = call.getResult();
            // A successful call with no parsed body still counts as a failure, so CurrentLocation
            // is only built from a real reply.
            if (!call.isSuccessful() || response == null) {
                return new Result.Err<>(new FailureException("The current location request failed: " + call));
            }
            return new Result.Ok<>(new CurrentLocation(response.getCurrentPlace(), response.getMatchedGeofences()));
        } catch (Exception e) {
            // Every exception, including an interrupted wait, comes back as an Err instead of
            // being thrown, so callers handle a single outcome type.
            return new Result.Err<>(e);
        }
    }

    /** The trip under way that the SDK keeps, or null. */
    public Journey getCurrentJourney(Context context) {
        // Uses the context passed in, not the one kept at configuration.
        return Journey.getCurrentTrip(context);
    }

    public void startJourney(String destinationId, JourneyDestinationType destinationType,
            Function1<? super Result<Journey, PilgrimTripException>, Unit> callback) {
        // The trip starts with an empty property map. The callback receives a Result holding
        // either the new journey or a PilgrimTripException.
        trips().startTrip(destinationId, destinationType, Collections.emptyMap(), callback);
    }

    public void checkinJourney(Function1<? super PilgrimTripException, Unit> callback) {
        trips().checkinTrip(callback);
    }

    public void cancelJourney(Function1<? super PilgrimTripException, Unit> callback) {
        trips().cancelTrip(callback);
    }

    public void completeJourney(Function1<? super PilgrimTripException, Unit> callback) {
        trips().completeTrip(callback);
    }

    /** The engine's trip module, which runs the journey calls off the main thread and answers on it. */
    private static TripFeature trips() {
        // The module is looked up on each call, so the engine that with installed must exist
        // before any journey call.
        return PilgrimEngine.getInstance().getModule(TripFeature.class);
    }

    /** The user set with {@link #setUserInfo}, or null. */
    public PilgrimUserInfo getUserInfo() {
        return userInfo;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Keeps the SDK configured by the builder, with its services, its engine and its requests
         * signed with the builder's consumer; a later call replaces them.
         */
        public final void with(Builder builder) {
            // The manager is built and installed before Requests.init and the engine, because the
            // engine takes that manager as an argument.
            instance = new PilgrimSdk(builder);
            PilgrimManager manager = new PilgrimManager(builder.context, new SdkConfig(builder.notificationHandler));
            // Logging settings are applied before the manager becomes the shared instance.
            manager.getSdkPreferences().setLogging(builder.logLevel, builder.debugLogsEnabled);
            PilgrimManager.setInstance(manager);
            // Requests is set up with the consumer key and secret. Later calls such as
            // getCurrentLocation and leaveVisitFeedback get it through Requests.getInstance.
            Requests.init(builder.context, builder.consumerKey, builder.consumerSecret);
            PilgrimEngine.setInstance(new PilgrimEngine(builder.context, manager));
        }

        /** The configured SDK; throws IllegalStateException before {@link #with(Builder)}. */
        public final PilgrimSdk get() {
            // The volatile field is read once into a local, so the null check and the return see
            // the same value.
            PilgrimSdk sdk = instance;
            if (sdk == null) {
                throw new IllegalStateException("PilgrimSdk is not configured: call PilgrimSdk.with(PilgrimSdk.Builder) first");
            }
            return sdk;
        }

        /**
         * Checks configuration without throwing, unlike get.
         */
        public final boolean isInitialized$pilgrimsdk_library_release() {
            return instance != null;
        }

        /**
         * A random id made on first use and kept in the SDK's preferences, so it stays the same
         * for this installation.
         */
        public final synchronized String getInstallId() {
            // synchronized on the Companion, so two first calls in one process cannot each create
            // and store a different id.
            SharedPreferences preferences = get().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String installId = preferences.getString(KEY_INSTALL_ID, null);
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                // apply updates memory at once, so a later call in this process reads the same id
                // even before the disk write finishes.
                preferences.edit().putString(KEY_INSTALL_ID, installId).apply();
            }
            return installId;
        }

        /**
         * Turns the SDK's visit detection on; it stays on across restarts until stop. The location
         * updates are registered by ReceiverPilgrimBootFire, off the main thread.
         */
        public final void start(Context context) {
            // Neither start nor stop calls get. They work from the context alone through
            // PilgrimPreferences.init, even before with.
            PilgrimPreferences.init(context).setRadarEnabled(true);
            register(context, true);
        }

        /** Turns visit detection off and removes the location updates. */
        public final void stop(Context context) {
            PilgrimPreferences.init(context).setRadarEnabled(false);
            register(context, false);
        }

        private void register(Context context, boolean register) {
            // An explicit intent to the SDK's own receiver, carrying true to register location
            // updates or false to remove them.
            context.sendBroadcast(new Intent(context, ReceiverPilgrimBootFire.class).putExtra(ReceiverPilgrimBootFire.EXTRA_REGISTER, register));
        }

        /**
         * Stops the SDK and forgets what it learned of the user: each module's state, the SDK's
         * stored tables and its preferences.
         */
        public final void clearAllData(Context context) {
            // Detection is switched off before anything is wiped. The later steps rely on the
            // engine and manager singletons that with installed.
            stop(context);
            PilgrimEngine.getInstance().clearState(context);
            PilgrimManager.getInstance().getDatabase().clear();
            PilgrimPreferences.init(context).clear();
        }

        /**
         * Tells the server whether a visit was right; actualVenueId may name the venue the user
         * was really at. Sent on a thread of its own; a failure is only logged. Throws
         * IllegalStateException before {@link #with(Builder)}.
         */
        public final void leaveVisitFeedback(String visitId, VisitFeedback feedback, String actualVenueId) {
            get();
            // The manager and the request are captured before the thread starts, so the thread
            // uses the instances current at call time even if with runs again.
            PilgrimManager manager = PilgrimManager.getInstance();
            NetworkRequest<Empty> request = Requests.getInstance().buildVisitFeedback(visitId, feedback, actualVenueId);
            new Thread(() -> {
                ApiCall<Empty> call = manager.getApiExecutor().execute(request);
                if (!call.isSuccessful()) {
                    FsLog.e("Leaving visit feedback failed: " + call);
                }
            }, "pilgrimsdk-feedback").start();
        }

        /** The geofences the SDK holds. Throws IllegalStateException before {@link #with(Builder)}. */
        public final List<Geofence> getCachedGeofences() {
            get();
            // Reads the geofence table from the manager's database on the calling thread.
            return PilgrimManager.getInstance().getDatabase().getTable(GeofenceTable.class).getGeofences();
        }

        /**
         * Turns live mode on: the SDK's foreground service shows the notification, on a channel the
         * SDK creates, and the location updates come at a faster rate; onEnabled runs once the
         * service does.
         */
        public final void enableForeground(Context context, Notification notification, String channelId,
                String channelName, Runnable onEnabled) {
            // Notification channels exist only from Android 8. Creating a channel whose id already
            // exists only updates its name and keeps its other settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
            // The flag is saved before the service starts, so isForegroundModeEnabled reports true
            // while the service is still starting.
            PilgrimPreferences.init(context).getSharedPreferences().edit().putBoolean(KEY_FOREGROUND_MODE, true).apply();
            PilgrimForegroundService.start(context, notification, onEnabled);
        }

        /** Turns live mode off: the service stops and the updates go back to the normal rate. */
        public final void stopForeground(Context context) {
            PilgrimPreferences.init(context).getSharedPreferences().edit().putBoolean(KEY_FOREGROUND_MODE, false).apply();
            // Stopping a service that is not running has no effect, so calling this twice changes
            // nothing more.
            context.stopService(new Intent(context, PilgrimForegroundService.class));
        }

        /** Whether live mode is on. */
        public final boolean isForegroundModeEnabled(Context context) {
            // Gives false when the flag was never written.
            return PilgrimPreferences.init(context).getSharedPreferences().getBoolean(KEY_FOREGROUND_MODE, false);
        }

        /** The SDK's state as text, for a debug report: ids, switches, the user state, the visit and the settings. */
        public final String getDebugInfo() {
            // Through get, this throws before with has run. The install id comes from the
            // synchronized getter, so this call may be the one that creates it.
            PilgrimSdk sdk = get();
            PilgrimManager manager = PilgrimManager.getInstance();
            // The user state, the current visit and the settings object are each serialized with
            // the SDK's JSON helper, each on its own line.
            return "Install id: " + getInstallId()
                    + "\nRadar enabled: " + manager.getPreferences().isRadarEnabled()
                    + "\nLog level: " + manager.getSdkPreferences().getLogLevel() + ", logs kept: " + manager.getSdkPreferences().isPersistLogsEnabled()
                    + "\nUser state: " + Fson.toJson(sdk.getUserState())
                    + "\nCurrent visit: " + Fson.toJson(Visit.getCurrentVisit(sdk.context))
                    + "\nSettings: " + Fson.toJson(manager.getConfigUpdater()) + "\n";
        }
    }

    /** Collects the SDK's settings for {@link PilgrimSdk#with(Builder)}. */
    public static final class Builder {
        private final Context context;
        /**
         * INFO applies when logLevel is never called.
         */
        private LogLevel logLevel = LogLevel.INFO;
        private boolean debugLogsEnabled;
        private boolean liveConsoleEventsEnabled;
        /**
         * May stay null; with passes it to the SdkConfig as it is.
         */
        private PilgrimNotificationHandler notificationHandler;
        private String consumerKey;
        /**
         * Both stay null unless consumer is called, and with passes them to Requests.init as they
         * are.
         */
        private String consumerSecret;

        public Builder(Context context) {
            // Keeps only the application context, so an activity passed here is not held.
            this.context = context.getApplicationContext();
        }

        public Builder logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder enableDebugLogs() {
            this.debugLogsEnabled = true;
            return this;
        }

        public Builder enableLiveConsoleEvents() {
            this.liveConsoleEventsEnabled = true;
            return this;
        }

        public Builder notificationHandler(PilgrimNotificationHandler notificationHandler) {
            this.notificationHandler = notificationHandler;
            return this;
        }

        /** The client id and secret the SDK authenticates with. */
        public Builder consumer(String key, String secret) {
            this.consumerKey = key;
            this.consumerSecret = secret;
            return this;
        }
    }
}
