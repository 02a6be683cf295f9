/*
 * Registers fused location updates and, optionally, activity transition updates, and unregisters
 * them again. start first checks the fine location permission. It then calls requestUpdates, which
 * clamps the intervals, asks for updates delivered by broadcast to
 * ReceiverPilgrimLocationClientFire, and may schedule periodic refresh work. After that it checks
 * the activity recognition permission and may register transition updates. removeUpdates undoes
 * these registrations through PendingIntents built the same way. Status messages gather in an
 * in-memory list guarded by its own lock, which dump joins into text.
 */
package com.ixtaren.internal.pilgrim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ixtaren.api.types.LocationPriority;
import com.ixtaren.internal.api.types.StopDetect;
import com.ixtaren.internal.jobs.EvernotePeriodicLocationRefreshJob;
import com.ixtaren.internal.receivers.ReceiverPilgrimActivityRecognitionFire;
import com.ixtaren.internal.receivers.ReceiverPilgrimLocationClientFire;
import com.ixtaren.internal.util.ActivityTransitionUtils;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import sdk.location.base.android.compat.AndroidCompat;

public final class LocationUpdatesManager {
    /**
     * Shared static factory; its constructor argument is ignored.
     */
    public static final PendingIntentFactory pendingIntents = new PendingIntentFactory(null);
    /**
     * Foreground mode uses this value for both intervals, overriding the 60-second floor that
     * otherwise applies.
     */
    private static final long FOREGROUND_INTERVAL_SECONDS = 10L;
    private final ActivityRecognitionClient activityRecognitionClient;
    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Only addLog and dump touch this list, and both synchronize on it.
     */
    private final List<String> log = new ArrayList<>();
    private long maxWaitSeconds;
    private final PilgrimServices services;
    private final ConfigUpdater settings;
    private long fastestIntervalSeconds;
    /**
     * Intervals are kept in seconds and converted to milliseconds only when the request is built.
     */
    private long intervalSeconds;

    public LocationUpdatesManager(@NotNull Context context, @NotNull PilgrimServices pilgrimServices) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pilgrimServices, "services");
        this.services = pilgrimServices;
        this.intervalSeconds = 60L;
        this.fastestIntervalSeconds = 60L;
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        Intrinsics.checkNotNullExpressionValue(fusedLocationProviderClient, "getFusedLocationProviderClient(context)");
        this.fusedLocationClient = fusedLocationProviderClient;
        ActivityRecognitionClient client = ActivityRecognition.getClient(context);
        Intrinsics.checkNotNullExpressionValue(client, "getClient(context)");
        this.activityRecognitionClient = client;
        this.settings = pilgrimServices.configUpdater();
    }

    /**
     * Returns true only when the fine location permission is granted, location updates registered,
     * and the activity recognition permission is granted. A failed transition registration is
     * logged but still returns true. The unusedSeconds argument is never read.
     */
    public final boolean start(@NotNull Context context, long intervalSeconds, long fastestIntervalSeconds, long maxWaitSeconds, long unusedSeconds) throws ExecutionException, InterruptedException {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean registered = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            addLog("App doesn't have location permission, we can't do anything.");
            return false;
        } else if (!requestUpdates(context, intervalSeconds, fastestIntervalSeconds, maxWaitSeconds)) {
            return false;
        } else {
            // From Android Q on, the platform runtime permission is checked; earlier versions
            // check the Play services permission string.
            if (ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACTIVITY_RECOGNITION : "com.google.android.gms.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                addLog("App doesn't have activity recognition permission, we can't do anything.");
            } else {
                // Transition updates are requested only when the "useTransitionApi" config flag is
                // enabled.
                if (this.settings.isEnabled("useTransitionApi")) {
                    addLog("Setting up Transition Activity updates");
                    // This PendingIntent (receiver class, request code 0) is rebuilt identically
                    // in removeUpdates so that it can be cancelled there.
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, ReceiverPilgrimActivityRecognitionFire.class), AndroidCompat.getPendingIntentCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    Intrinsics.checkNotNullExpressionValue(broadcast, "getBroadcast(context, 0,\u2026ent.FLAG_UPDATE_CURRENT))");
                    Task<Void> requestActivityTransitionUpdates = this.activityRecognitionClient.requestActivityTransitionUpdates(ActivityTransitionUtils.INSTANCE.createTransitionRequest(), broadcast);
                    Intrinsics.checkNotNullExpressionValue(requestActivityTransitionUpdates, "activityRecognitionClien\u2026Request(), pendingIntent)");
                    // The task is awaited before isSuccessful is read.
                    AndroidCompat.await(requestActivityTransitionUpdates);
                    if (!requestActivityTransitionUpdates.isSuccessful()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Activity Transition API Failed to connect: ");
                        Exception exception = requestActivityTransitionUpdates.getException();
                        sb.append(exception == null ? null : exception.getMessage());
                        addLog(sb.toString());
                    }
                }
                registered = true;
            }
            return registered;
        }
    }

    @SuppressLint({"MissingPermission"})
    public final void removeUpdates(@NotNull Context context) throws ExecutionException, InterruptedException {
        Intrinsics.checkNotNullParameter(context, "context");
        this.services.logger().logMessage(LogLevel.DEBUG, "Removing location updates");
        // The PendingIntent is built by the same factory call as in requestUpdates, with the same
        // receiver, action and request code, so removal targets that registration.
        Task<Void> removeLocationUpdates = this.fusedLocationClient.removeLocationUpdates(PendingIntentFactory.create(pendingIntents, context, "RealTimeLocation"));
        Intrinsics.checkNotNullExpressionValue(removeLocationUpdates, "fusedLocation.removeLoca\u2026ext, REAL_TIME_LOCATION))");
        AndroidCompat.await(removeLocationUpdates);
        if (!removeLocationUpdates.isSuccessful()) {
            addLog("Removing real time location updates wasn't successful");
        }
        // This intent has no action, so it does not match the "RealTimeLocation" PendingIntent.
        // Without FLAG_NO_CREATE, getBroadcast creates the PendingIntent if needed and it is then
        // cancelled.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, PendingIntentFactory.createIntent$default(pendingIntents, context, null, 2), AndroidCompat.getPendingIntentCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        if (broadcast != null) {
            broadcast.cancel();
        }
        // Without the activity recognition permission this returns early and the transition
        // PendingIntent is not cancelled.
        if (ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACTIVITY_RECOGNITION : "com.google.android.gms.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
            addLog("App doesn't have activity recognition permission, we can't do anything.");
            return;
        }
        // Matches the PendingIntent built in start, so cancelling it stops its delivery of
        // transition updates.
        PendingIntent activityRecognitionIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ReceiverPilgrimActivityRecognitionFire.class), AndroidCompat.getPendingIntentCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        if (activityRecognitionIntent != null) {
            activityRecognitionIntent.cancel();
        }
    }

    /**
     * Clamps its inputs before use. Example: interval 30, fastest 120 and max wait -5 become 60,
     * 120 and 0; in foreground mode both intervals then become 10.
     */
    private final boolean requestUpdates(Context context, long intervalSeconds, long fastestIntervalSeconds, long maxWaitSeconds) throws ExecutionException, InterruptedException {
        this.intervalSeconds = Math.max(intervalSeconds, 60L);
        this.fastestIntervalSeconds = Math.max(fastestIntervalSeconds, 60L);
        this.maxWaitSeconds = Math.max(maxWaitSeconds, 0L);
        // Live mode (PilgrimSdk.enableForeground) asks for updates at the faster rate.
        if (PilgrimSdk.Companion.isForegroundModeEnabled(context)) {
            this.intervalSeconds = FOREGROUND_INTERVAL_SECONDS;
            this.fastestIntervalSeconds = FOREGROUND_INTERVAL_SECONDS;
        }
        long millis = TimeUnit.SECONDS.toMillis(this.maxWaitSeconds);
        this.services.logger().logMessage(LogLevel.DEBUG, "Requesting location updates");
        StopDetect stopDetect = this.settings.getStopDetect();
        // Priority comes from the stop-detect config when it sets one; otherwise BALANCED is used.
        LocationRequest locationRequest = LocationRequest.create().setInterval(TimeUnit.SECONDS.toMillis(this.intervalSeconds)).setFastestInterval(TimeUnit.SECONDS.toMillis(this.fastestIntervalSeconds)).setPriority(((stopDetect == null ? null : stopDetect.getLocationPriority()) == null ? LocationPriority.BALANCED : stopDetect.getLocationPriority()).getSystemValue()).setMaxWaitTime(millis);
        Intrinsics.checkNotNullExpressionValue(locationRequest, "create()\n               \u2026tMaxWaitTime(maxWaitTime)");
        Task<Void> requestLocationUpdates = this.fusedLocationClient.requestLocationUpdates(locationRequest, PendingIntentFactory.create(pendingIntents, context, "RealTimeLocation"));
        Intrinsics.checkNotNullExpressionValue(requestLocationUpdates, "fusedLocation.requestLoc\u2026ext, REAL_TIME_LOCATION))");
        AndroidCompat.await(requestLocationUpdates);
        // On failure, returns false before any periodic work is scheduled.
        if (!requestLocationUpdates.isSuccessful()) {
            addLog("Requesting location updates failed");
            return false;
        }
        if (this.settings.shouldScheduleEvernoteJob()) {
            addLog("Scheduling periodic Evernote location job");
            Intrinsics.checkNotNullParameter(context, "context");
            // Periodic work runs every 15 minutes with a 5-minute flex window, and its input
            // carries a timestamp.
            PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(EvernotePeriodicLocationRefreshJob.class, 15L, TimeUnit.MINUTES, 5L, TimeUnit.MINUTES).setInputData(AndroidCompat.putTimestamp$default(new Data.Builder(), 0L, 1).build()).addTag("EvernotePeriodicLocationRefreshJob").build();
            Intrinsics.checkNotNullExpressionValue(periodicRequest, "PeriodicWorkRequestBuild\u2026                 .build()");
            WorkManager workManager = WorkManager.getInstance(context);
            // REPLACE on a unique name means repeated starts keep a single scheduled job instead
            // of adding new ones.
            workManager.enqueueUniquePeriodicWork("EvernotePeriodicLocationRefreshJob", ExistingPeriodicWorkPolicy.REPLACE, periodicRequest);
        }
        addLog("We should now be registered.");
        return true;
    }

    /**
     * Joins entries with ", " and no truncation (limit -1), each mapped by DumpLinePrefix.
     * Example: entries "a" and "b" with indent "  " give "\n  a, \n  b"; an empty log gives "".
     */
    public final String dump(String indent) {
        String joined;
        Intrinsics.checkNotNullParameter(indent, "indent");
        synchronized (this.log) {
            joined = CollectionsKt.joinToString(this.log, ", ", "", "", -1, "...", new DumpLinePrefix(indent));
        }
        return joined;
    }

    private final void addLog(String message) {
        synchronized (this.log) {
            this.log.add(message);
        }
    }

    public static final class PendingIntentFactory {
        private PendingIntentFactory() {
        }

        public PendingIntentFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Ignores the action and mask arguments and always returns an intent without an action.
         */
        static Intent createIntent$default(PendingIntentFactory pendingIntentFactory, Context context, String action, int mask) {
            return new Intent(context, ReceiverPilgrimLocationClientFire.class);
        }

        @NotNull
        public static final PendingIntent create(@NotNull PendingIntentFactory pendingIntentFactory, @NotNull Context context, @NotNull String action) {
            Intent intent = new Intent(context, ReceiverPilgrimLocationClientFire.class);
            intent.setAction(action);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, AndroidCompat.getPendingIntentCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            Intrinsics.checkNotNullExpressionValue(broadcast, "getBroadcast(context, 0,\u2026ent.FLAG_UPDATE_CURRENT))");
            return broadcast;
        }
    }
}
