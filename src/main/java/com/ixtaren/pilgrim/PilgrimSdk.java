package com.ixtaren.pilgrim;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtaren.api.types.Journey;
import com.ixtaren.api.types.JourneyDestinationType;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.internal.pilgrim.LastKnownUserState;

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
    public static final Companion Companion = new Companion();

    /** The SDK's own preferences file, apart from the app's. */
    private static final String PREFERENCES_NAME = "pilgrimsdk";
    private static final String KEY_INSTALL_ID = "pilgrimsdk_install_id";

    private static volatile PilgrimSdk instance;

    private final Context context;
    private final LogLevel logLevel;
    private final boolean debugLogsEnabled;
    private final boolean liveConsoleEventsEnabled;
    private final PilgrimNotificationHandler notificationHandler;
    private final String consumerKey;
    private final String consumerSecret;
    private volatile PilgrimUserInfo userInfo;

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

    public LastKnownUserState getUserState() {
        throw new UnsupportedOperationException("issue 4");
    }

    public Result<CurrentLocation, Exception> getCurrentLocation() {
        throw new UnsupportedOperationException("issue 4");
    }

    public Journey getCurrentJourney(Context context) {
        throw new UnsupportedOperationException("issue 9");
    }

    public void startJourney(String destinationId, JourneyDestinationType destinationType,
            Function1<? super Result<Journey, PilgrimTripException>, Unit> callback) {
        throw new UnsupportedOperationException("issue 9");
    }

    public void checkinJourney(Function1<? super PilgrimTripException, Unit> callback) {
        throw new UnsupportedOperationException("issue 9");
    }

    public void cancelJourney(Function1<? super PilgrimTripException, Unit> callback) {
        throw new UnsupportedOperationException("issue 9");
    }

    public void completeJourney(Function1<? super PilgrimTripException, Unit> callback) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static final class Companion {
        private Companion() {
        }

        /** Keeps the SDK configured by the builder; a later call replaces it. */
        public final void with(Builder builder) {
            instance = new PilgrimSdk(builder);
        }

        /** The configured SDK; throws IllegalStateException before {@link #with(Builder)}. */
        public final PilgrimSdk get() {
            PilgrimSdk sdk = instance;
            if (sdk == null) {
                throw new IllegalStateException("PilgrimSdk is not configured: call PilgrimSdk.with(PilgrimSdk.Builder) first");
            }
            return sdk;
        }

        public final boolean isInitialized$pilgrimsdk_library_release() {
            return instance != null;
        }

        /**
         * A random id made on first use and kept in the SDK's preferences, so it stays the same
         * for this installation.
         */
        public final synchronized String getInstallId() {
            SharedPreferences preferences = get().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String installId = preferences.getString(KEY_INSTALL_ID, null);
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_INSTALL_ID, installId).apply();
            }
            return installId;
        }

        public final void start(Context context) {
            throw new UnsupportedOperationException("issue 4");
        }

        public final void stop(Context context) {
            throw new UnsupportedOperationException("issue 4");
        }

        public final void clearAllData(Context context) {
            throw new UnsupportedOperationException("issue 4");
        }

        public final void leaveVisitFeedback(String visitId, VisitFeedback feedback, String actualVenueId) {
            throw new UnsupportedOperationException("issue 4");
        }

        public final List<Geofence> getCachedGeofences() {
            throw new UnsupportedOperationException("issue 7");
        }

        public final void enableForeground(Context context, Notification notification, String channelId,
                String channelName, Runnable onEnabled) {
            throw new UnsupportedOperationException("issue 8");
        }

        public final void stopForeground(Context context) {
            throw new UnsupportedOperationException("issue 8");
        }

        public final boolean isForegroundModeEnabled(Context context) {
            throw new UnsupportedOperationException("issue 8");
        }

        public final String getDebugInfo() {
            throw new UnsupportedOperationException("issue 10");
        }
    }

    /** Collects the SDK's settings for {@link PilgrimSdk#with(Builder)}. */
    public static final class Builder {
        private final Context context;
        private LogLevel logLevel = LogLevel.INFO;
        private boolean debugLogsEnabled;
        private boolean liveConsoleEventsEnabled;
        private PilgrimNotificationHandler notificationHandler;
        private String consumerKey;
        private String consumerSecret;

        public Builder(Context context) {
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
