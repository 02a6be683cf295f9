/*
 * Drives the SDK's background paths end to end under Robolectric, with the LocationFeed rule
 * supplying the app, the server and the location manager. Each test starts the SDK and feeds it
 * locations, features or activity transitions. It then runs a worker through WorkManager and
 * checks what the server kept, or the preferences, files or database rows. Features are enabled
 * before start() so they are on when the SDK starts.
 */
package com.ixtaren.pilgrimdemo;

import static com.ixtaren.pilgrimdemo.TestDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.error.FailureException;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.types.PilgrimConfig;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.NotificationConfig;
import com.ixtaren.internal.jobs.EvernotePeriodicLocationRefreshJob;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.pilgrim.PilgrimEngine;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;
import com.ixtaren.internal.state.MotionDetectionStateMachine.MotionState;
import com.ixtaren.internal.state.providers.ActivityMotionStateProvider;
import com.ixtaren.internal.util.FileUtils;
import com.ixtaren.internal.workers.daily.PilgrimReportWorker;
import com.ixtaren.internal.workers.daily.StillSailingWorker;
import com.ixtaren.pilgrim.PilgrimSdk;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The SDK's work besides visits: the daily workers, error reports, the periodic location refresh and the motion state. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    /**
     * Provides the app, the server and the location manager, which are copied into fields before
     * each test.
     */
    @Rule
    public final LocationFeed device = new LocationFeed();
    private StubServer server;
    private App app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = device.server;
        app = device.app;
        // Granted before any test starts the SDK, for the activity transitions.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        locationManager = device.locationManager;
    }

    @Test
    public void stillSailingAppliesTheServersSettings() throws Exception {
        start();
        // Both daily workers must be enqueued as unique work before one is run by hand.
        await(() -> scheduled("StillSailingWorker") && scheduled("PilgrimReportWorker"));
        // Before the server's config arrives, a STILL transition reaches no receiver, because none
        // is registered yet.
        ActivityTransitionEvent still = new ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0);
        assertEquals(0, ActivityRecognitionClient.deliverTransitions(app, still));

        // One run sends one still-sailing request. It then stores its time, turns on
        // useTransitionApi and writes the notification config to cbh.json.
        assertEquals(WorkInfo.State.SUCCEEDED, run(StillSailingWorker.class));
        assertEquals(1, server.kept("/v1/stillsailing").size());
        assertTrue(PilgrimPreferences.get().getSharedPreferences().getLong("pilgrimsdk_last_still_sailing_time", 0) > 0);
        assertTrue(PilgrimManager.getInstance().getConfigUpdater().isEnabled("useTransitionApi"));
        assertTrue(FileUtils.read(app, "cbh.json", 0, TypeToken.get(NotificationConfig.class), false).shouldNotifyAtHome());
        // The engine was reconfigured with the server's settings: the activity transitions are now registered.
        assertEquals(1, ActivityRecognitionClient.deliverTransitions(app, still));
    }

    @Test
    public void dailyReportIsSentAndRetriedWhenNotTaken() throws Exception {
        start();
        // Moving, then stopped where no venue is: the arrival clears the trail, not the day's count.
        for (int i = 0; i < 8; i++) {
            // The latitudes are 46.5162, 46.5108 and 46.5054, then 46.5 five times, since Math.max
            // holds the offset at 0 from i = 3. That makes eight locations in all, the last five
            // at rest.
            device.feed(46.5 + Math.max(0, 3 - i) * 0.0054, 10.5);
        }

        assertEquals(WorkInfo.State.SUCCEEDED, run(PilgrimReportWorker.class));
        JsonObject report = server.kept("/v1/report").get(0).getAsJsonObject();
        // All eight feeds are counted even though the trail was cleared, and no motion event was
        // recorded.
        assertEquals(8, report.get("locations").getAsInt());
        assertEquals(0, report.get("motionEvents").getAsInt());

        // With the URL no longer at the server the report can't be sent, and the worker is left
        // ENQUEUED for a retry, not FAILED.
        System.setProperty(Requests.SERVER_URL_SETTING, "http://127.0.0.1:1");
        assertEquals(WorkInfo.State.ENQUEUED, run(PilgrimReportWorker.class));
    }

    @Test
    public void errorsReachTheServerButFailuresDoNot() throws Exception {
        // An ordinary exception is sent to /v1/events, but a FailureException is not, so only one
        // event is kept.
        PilgrimManager.getInstance().getErrorReporter().reportException(new IllegalStateException("broken"));
        PilgrimManager.getInstance().getErrorReporter().reportException(new FailureException("offline"));
        assertEquals(1, server.kept("/v1/events").size());
        JsonObject event = server.kept("/v1/events").get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("ERROR", event.get("level").getAsString());
        assertEquals("broken", event.get("message").getAsString());
    }

    @Test
    public void periodicRefreshHandsTheEngineTheLastLocation() throws Exception {
        // A GPS fix stamped now is simulated before the SDK starts, and the refresh job's feature
        // is on, so start() schedules the job.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.5);
        location.setLongitude(9.2);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        enable("scheduleEvernoteJob");
        start();
        await(() -> scheduled("EvernotePeriodicLocationRefreshJob"));

        assertEquals(WorkInfo.State.SUCCEEDED, run(EvernotePeriodicLocationRefreshJob.class));
        // The refresh stored exactly one raw location, tagged PERIODIC_REFRESH as its source.
        assertEquals(List.of("PERIODIC_REFRESH"), column("SELECT source FROM raw_locations"));
    }

    @Test
    public void stillHeldPastTheDebounceGivesStopped() throws Exception {
        // Turned on before start() so the SDK registers activity transitions when it starts.
        enable("useTransitionApi");
        start();
        // A short debounce, so as not to wait its minute.
        Field provider = PilgrimEngine.class.getDeclaredField("motionStateProvider");
        provider.setAccessible(true);
        Field delay = ActivityMotionStateProvider.class.getDeclaredField("stateChangeDelayMillis");
        delay.setAccessible(true);
        delay.setLong(provider.get(PilgrimEngine.getInstance()), 2000);

        ActivityTransitionEvent still = new ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0);
        // Polled rather than asserted once, so the test doesn't depend on when the registration
        // lands.
        await(() -> ActivityRecognitionClient.deliverTransitions(app, still) == 1);
        // Idling the main looper handles the delivery. The STILL row is written at once, but the
        // state stays null until the 2000 ms delay has passed, and then becomes STOPPED.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PilgrimEngine.getInstance().getMotionStateMachine().getMotionState());
        assertEquals(List.of("STILL"), column("SELECT motion FROM motion_events"));
        await(() -> PilgrimEngine.getInstance().getMotionStateMachine().getMotionState() == MotionState.STOPPED);
    }

    /** Starts the SDK and waits until it registered its location updates. */
    private void start() throws Exception {
        PilgrimSdk.Companion.start(app);
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Updates the config with that one feature set true; the name goes into the JSON text as
     * given.
     */
    private void enable(String feature) {
        PilgrimManager.getInstance().getConfigUpdater().update(app,
                Fson.fromJson("{\"features\": {\"" + feature + "\": true}}", PilgrimConfig.class));
    }

    /** Runs the worker once through WorkManager; the state it is left in. */
    private WorkInfo.State run(Class<? extends ListenableWorker> worker) throws Exception {
        // A new request is ENQUEUED with no attempts, so ENQUEUED counts as done only after an
        // attempt. That is how a retry is told apart from a request that has not run yet.
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(app).enqueue(request);
        UUID id = request.getId();
        await(() -> {
            WorkInfo info = get(WorkManager.getInstance(app).getWorkInfoById(id));
            return info.getState().isFinished() || info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0;
        });
        return get(WorkManager.getInstance(app).getWorkInfoById(id)).getState();
    }

    /** Whether the unique work of that name waits for its time. */
    private boolean scheduled(String name) {
        List<WorkInfo> work = get(WorkManager.getInstance(app).getWorkInfosForUniqueWork(name));
        return work.size() == 1 && work.get(0).getState() == WorkInfo.State.ENQUEUED;
    }

    /**
     * Turns any exception from the future, interruption included, into an AssertionError, so the
     * await lambdas need no checked exceptions.
     */
    private static <T> T get(Future<T> future) {
        try {
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first column of the rows of a query of the SDK's database. */
    private static List<String> column(String query) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = PilgrimManager.getInstance().getDatabase().getReadableDatabase().rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
