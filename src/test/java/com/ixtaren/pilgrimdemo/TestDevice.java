/*
 * Prepares a Robolectric app for location tests and feeds it one GPS fix at a time. The
 * constructor installs a WorkManagerImpl built from the app's own WorkManager configuration as the
 * delegate that WorkManager.getInstance returns. It also grants fine location and keeps the
 * LocationManager for tests to inspect. feed then hands a Location to the LocationManager shadow
 * and keeps idling the main looper until one finished FusedLocationUpdateReceivedWorker entry
 * exists per fix, and then requires every entry to have succeeded. The time and fixes counters are
 * shared across calls, so every fix on one instance must go through feed for the count to match.
 */
package com.ixtaren.pilgrimdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device as the location tests use it: WorkManager running the SDK's work in the test, location permission
 * granted, and fixes fed through the fused-location stand-in.
 */
final class TestDevice {
    /**
     * Exposed so tests can check through its shadow which location listeners and requests are
     * registered.
     */
    final LocationManager locationManager;
    private final App app;
    /**
     * Starts an hour back so that each fix, a minute apart, stays in the past for the first 60
     * fixes; the first fix is stamped at this value plus 60000 ms.
     */
    private long time = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
    /**
     * Number of fixes fed so far: the expected number of worker entries, and the fix's elapsed
     * realtime in minutes.
     */
    private int fixes;

    TestDevice(App app) {
        this.app = app;
        // Robolectric leaves the process name of the manifest unset; WorkManager runs work only in that process.
        app.getApplicationInfo().processName = app.getPackageName();
        // The delegate is built from the same configuration the app supplies, so work runs on that
        // configuration's task executor.
        Configuration configuration = app.getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // Grants fine location so location checks in the app and SDK pass under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Feeds one fix through the fused-location stand-in, a minute after the last, and waits until the SDK has handled it. */
    void feed(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        // Wall time moves by exactly one minute per fix.
        location.setTime(time += TimeUnit.MINUTES.toMillis(1));
        // Keeps elapsed realtime in step with wall time: the first fix is at 1 min, the second at
        // 2 min, and so on.
        location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(++fixes));
        shadowOf(locationManager).simulateLocation(location);
        await(() -> {
            List<WorkInfo> work = workInfos();
            // Both conditions are needed: the count rules out a fix whose work is not yet
            // enqueued, and isFinished rules out work still running.
            return work.size() == fixes && work.stream().allMatch(info -> info.getState().isFinished());
        });
        // isFinished also covers FAILED and CANCELLED, so success is checked separately here.
        assertTrue(workInfos().stream().allMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED));
    }

    private List<WorkInfo> workInfos() {
        try {
            // The future is resolved with a blocking get.
            return WorkManager.getInstance(app).getWorkInfosByTag("FusedLocationUpdateReceivedWorker").get();
        } catch (Exception e) {
            // Turns checked exceptions into an assertion error so the await lambda can call this
            // method.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task posted to the main looper before each check, since callbacks from
            // background work land there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the 20 s deadline passes with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to progress between rounds.
            Thread.sleep(10);
        }
    }
}
