package com.ixtaren.pilgrimdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ixtaren.internal.network.request.Requests;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The app after login with the SDK configured, WorkManager running its work, the stand-in server on a free port, and
 * locations fed through the fused-location stand-in.
 */
public final class SdkRule extends ExternalResource {
    public StubServer server;
    public App app;
    public LocationManager locationManager;
    private long time = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
    private int fixes;

    @Override
    protected void before() throws Exception {
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA_DIR));
        System.setProperty(Requests.SERVER_URL_SETTING, server.getUrl());
        app = (App) RuntimeEnvironment.getApplication();
        // Robolectric leaves the process name of the manifest unset; WorkManager runs work only in that process.
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = app.getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // As the login leaves them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PILGRIM_SDK_CLIENT_ID", "demo-key")
                .putString("PILGRIM_SDK_CLIENT_SECRET", "demo-secret").commit();
        app.configurePilgrimSdk();
        // The app keeps its database for the process: empty it of the last test's rows (Room refuses the main thread).
        Executors.newSingleThreadExecutor().submit(() -> App.Companion.database(app).clearAllTables()).get();
    }

    @Override
    protected void after() {
        System.clearProperty(Requests.SERVER_URL_SETTING);
        server.stop();
    }

    /** Feeds one fix through the fused-location stand-in, a minute after the last, and waits until the SDK has handled it. */
    public void feed(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(time += TimeUnit.MINUTES.toMillis(1));
        location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(++fixes));
        shadowOf(locationManager).simulateLocation(location);
        await(() -> {
            List<WorkInfo> work = workInfos("FusedLocationUpdateReceivedWorker");
            return work.size() == fixes && work.stream().allMatch(info -> info.getState().isFinished());
        });
        assertTrue(workInfos("FusedLocationUpdateReceivedWorker").stream().allMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED));
    }

    public List<WorkInfo> workInfos(String tag) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
