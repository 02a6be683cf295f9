/*
 * The constructor builds the three modules in a fixed order and attaches each, and that order
 * governs every later callback and lookup. Locations and transitions pass from the handle methods
 * to each active module along with an EngineRestartReason the module may set. For locations, a set
 * flag makes start register the updates again before the next location is handled. start and stop
 * run the module hooks first, then the location updates, then the daily WorkManager jobs keyed by
 * worker class name.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.retry.BackoffUtils;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.state.MotionDetectionStateMachine;
import com.ixtaren.internal.state.providers.ActivityMotionStateProvider;
import com.ixtaren.internal.workers.daily.PilgrimReportWorker;
import com.ixtaren.internal.workers.daily.StillSailingWorker;
import com.ixtaren.pilgrim.LogLevel;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the SDK's modules (place detection, geofences, trips), hands them each location and
 * activity transition (these also to the motion-state provider), and registers or removes the
 * location updates they run on and the daily work. start and stop block on Play services tasks, so
 * they must run off the main thread.
 */
public final class PilgrimEngine {
    /**
     * volatile so a value set on one thread is seen on others. It stays null until setInstance is
     * called.
     */
    private static volatile PilgrimEngine instance;

    private final Context context;
    private final PilgrimServices services;
    private final LocationUpdatesManager locationUpdates;
    private final List<PilgrimModule> modules;
    private final MotionDetectionStateMachine motionStateMachine = new MotionDetectionStateMachine();
    private final ActivityMotionStateProvider motionStateProvider;
    /**
     * Each worker is queued and cancelled under its simple class name, so renaming a class changes
     * the work name that start and stop use.
     */
    private final List<Class<? extends ListenableWorker>> dailyWork = Arrays.asList(StillSailingWorker.class, PilgrimReportWorker.class);

    public PilgrimEngine(Context context, PilgrimServices services) {
        // Keeps the application context, since the engine may live in a static field for the life
        // of the process.
        this.context = context.getApplicationContext();
        this.services = services;
        this.locationUpdates = new LocationUpdatesManager(this.context, services);
        // This order is the order in which modules receive every callback and in which getModule
        // searches.
        this.modules = Arrays.asList(new PlaceDetectionModule(services), new GeofenceManager(), new TripFeature());
        for (PilgrimModule module : modules) {
            module.attach(this.context, this, services);
        }
        this.motionStateProvider = new ActivityMotionStateProvider(services, services.getSdkPreferences());
        // The provider drives the same state machine the engine exposes, so getMotionStateMachine
        // reflects activity updates.
        motionStateProvider.setStateMachine(motionStateMachine);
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
            // isInstance also matches supertypes and interfaces, so when several modules fit, the
            // first in constructor order wins.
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
            // A fresh flag for each location, so a restart asked for by one location does not
            // carry over to the next.
            EngineRestartReason restart = new EngineRestartReason();
            for (PilgrimModule module : modules) {
                if (module.isActive()) {
                    module.onLocation(context, location, source, restart);
                }
            }
            // The restart happens right after the location that asked for it, before later ones in
            // the batch. Two such locations cause two restarts.
            if (restart.needsRestart()) {
                start(context);
            }
        }
    }

    public void handleActivityTransition(ActivityRecognitionResult result, ActivityTransitionResult transition,
            BackgroundWakeupSource source) {
        // One flag is shared by every module and the motion provider for this transition.
        EngineRestartReason restart = new EngineRestartReason();
        for (PilgrimModule module : modules) {
            if (module.isActive()) {
                module.onActivityTransition(context, result, transition, source, restart);
            }
        }
        // The motion provider runs after the modules and whether or not any module is active. It
        // gets a new log entry on each call.
        motionStateProvider.handleActivityUpdate(context, transition, result, restart, services.getLogger().createLogEntry(context));
    }

    public MotionDetectionStateMachine getMotionStateMachine() {
        return motionStateMachine;
    }

    /**
     * Registers the location updates at the polling interval of the settings, and schedules the
     * daily work (kept when scheduled before), its first run at a random time within 4 hours.
     */
    public void start(Context context) {
        // The hooks run before the settings are read below, so any setting a hook changes is used
        // for the registration.
        for (PilgrimModule module : modules) {
            module.onStart();
        }
        ConfigUpdater settings = services.getConfigUpdater();
        try {
            locationUpdates.start(context, settings.sampleRate(), settings.getStopDetect().getFastestIntervalInSeconds(), 0L, 0L);
        } catch (Exception e) {
            services.getLogger().logWithError(LogLevel.ERROR, "Registering the location updates failed", e);
        }
        for (Class<? extends ListenableWorker> worker : dailyWork) {
            // One-day period. With KEEP, a request already queued under the same name is left as
            // it was, so repeated starts such as restarts do not reset its schedule or its random
            // first delay.
            PeriodicWorkRequest.Builder request = new PeriodicWorkRequest.Builder(worker, 1, TimeUnit.DAYS);
            BackoffUtils.setRandomBackoff(request);
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(worker.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, request.build());
        }
    }

    public void stop(Context context) {
        for (PilgrimModule module : modules) {
            // Modules shut down before the updates are removed. A failed removal is only logged,
            // so the daily work is still cancelled.
            module.onSdkShutdown(context);
        }
        try {
            locationUpdates.removeUpdates(context);
        } catch (Exception e) {
            services.getLogger().logWithError(LogLevel.ERROR, "Removing the location updates failed", e);
        }
        for (Class<? extends ListenableWorker> worker : dailyWork) {
            // Uses the same simple-name key that start queued the work under.
            WorkManager.getInstance(context).cancelUniqueWork(worker.getSimpleName());
        }
    }

    /** Clears what each module holds of the user, such as the geofences and their events. */
    public void clearState(Context context) {
        // Clears only module state. Location updates and scheduled work are untouched, so stop is
        // needed to halt them.
        for (PilgrimModule module : modules) {
            module.clearState(context);
        }
    }

    /** Registers the location updates again, with the settings the server changed, while visit detection is on. */
    public void reconfigure(Context context) {
        // While visit detection is off nothing is registered, and the new settings apply on the
        // next start.
        if (services.getPreferences().isRadarEnabled()) {
            start(context);
        }
    }

    /** Set by a module that changed what the location updates are registered with. */
    public static final class EngineRestartReason {
        /**
         * Starts false. Nothing here resets it, but either setter can clear it.
         */
        private boolean needsRestart;

        public boolean needsRestart() {
            return needsRestart;
        }

        public void setNeedsRestart(boolean needsRestart) {
            this.needsRestart = needsRestart;
        }

        /**
         * Same effect as setNeedsRestart.
         */
        public void set(boolean needsRestart) {
            this.needsRestart = needsRestart;
        }
    }
}
