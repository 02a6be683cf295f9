package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.pilgrim.LogLevel;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the SDK's modules (place detection, geofences, trips), hands them each location and
 * activity transition, and registers or removes the location updates they run on. start and stop
 * block on Play services tasks, so they must run off the main thread.
 */
public final class PilgrimEngine {
    private static volatile PilgrimEngine instance;

    private final Context context;
    private final PilgrimServices services;
    private final LocationUpdatesManager locationUpdates;
    private final List<PilgrimModule> modules;

    public PilgrimEngine(Context context, PilgrimServices services) {
        this.context = context.getApplicationContext();
        this.services = services;
        this.locationUpdates = new LocationUpdatesManager(this.context, services);
        this.modules = Arrays.asList(new PlaceDetectionModule(services), new GeofenceManager(), new TripFeature());
        for (PilgrimModule module : modules) {
            module.attach(this.context, this, services);
        }
    }

    public static PilgrimEngine getInstance() {
        return instance;
    }

    public static void setInstance(PilgrimEngine engine) {
        instance = engine;
    }

    /** The first module of the given type, or null. */
    public <T> T getModule(Class<T> type) {
        for (PilgrimModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public <T> T getFeature(Class<T> type) {
        return getModule(type);
    }

    /**
     * Hands each location, oldest first, to the active modules; when one asks for it, the location
     * updates are registered again with the settings it changed.
     */
    public void handleLocations(List<FoursquareLocation> locations, BackgroundWakeupSource source) {
        for (FoursquareLocation location : locations) {
            EngineRestartReason restart = new EngineRestartReason();
            for (PilgrimModule module : modules) {
                if (module.isActive()) {
                    module.onLocation(context, location, source, restart);
                }
            }
            if (restart.needsRestart()) {
                start(context);
            }
        }
    }

    public void handleActivityTransition(ActivityRecognitionResult result, ActivityTransitionResult transition,
            BackgroundWakeupSource source) {
        EngineRestartReason restart = new EngineRestartReason();
        for (PilgrimModule module : modules) {
            if (module.isActive()) {
                module.onActivityTransition(context, result, transition, source, restart);
            }
        }
    }

    /** Registers the location updates at the polling interval of the settings. */
    public void start(Context context) {
        for (PilgrimModule module : modules) {
            module.onStart();
        }
        ConfigUpdater settings = services.getConfigUpdater();
        try {
            locationUpdates.start(context, settings.sampleRate(), settings.getStopDetect().getFastestIntervalInSeconds(), 0L, 0L);
        } catch (Exception e) {
            services.getLogger().logWithError(LogLevel.ERROR, "Registering the location updates failed", e);
        }
    }

    public void stop(Context context) {
        for (PilgrimModule module : modules) {
            module.onSdkShutdown(context);
        }
        try {
            locationUpdates.removeUpdates(context);
        } catch (Exception e) {
            services.getLogger().logWithError(LogLevel.ERROR, "Removing the location updates failed", e);
        }
    }

    public static void reconfigure(PilgrimEngine engine, Context context, boolean force, int mask) {
        throw new UnsupportedOperationException("issue 11");
    }

    /** Set by a module that changed what the location updates are registered with. */
    public static final class EngineRestartReason {
        private boolean needsRestart;

        public boolean needsRestart() {
            return needsRestart;
        }

        public void setNeedsRestart(boolean needsRestart) {
            this.needsRestart = needsRestart;
        }

        public void set(boolean needsRestart) {
            this.needsRestart = needsRestart;
        }
    }
}
