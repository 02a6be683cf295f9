/*
 * Tests live mode, user-state changes reported in server replies, and the page each app
 * notification opens. Before each test a StubServer is started with its URL set in a system
 * property, SDK credentials are written to shared preferences, the SDK is configured and fine
 * location is granted. After each test the property is cleared and the server is stopped. The
 * live-mode test checks the GPS request intervals through the LocationManager shadow while it
 * builds the foreground service by hand. The notification test posts one notification of each kind
 * through NotificationHelper, then opens the activity each one's content intent starts last and
 * checks the selected bottom-bar item and the fragment shown.
 */
package com.ixtaren.pilgrimdemo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Journey;
import com.ixtaren.api.types.geofence.GeofenceEventType;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.services.PilgrimForegroundService;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.UserState;
import com.ixtaren.pilgrim.Visit;
import com.ixtaren.pilgrimdemo.App;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineFragment;
import com.ixtaren.pilgrimdemo.main.trip.TripFragment;
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsFragment;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.ixtaren.pilgrimdemo.util.NotificationHelper;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

/** Live mode, user-state changes from the server, and the page each notification opens. */
@RunWith(RobolectricTestRunner.class)
public class LiveModeAndNotificationsTest {
    /**
     * The application Robolectric created for this test, cast to the app's own class.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Shared by the tests and the helpers, both to post notifications and to read them through its
     * shadow.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA_DIR));
        // Sends the SDK's requests to the stub server for the rest of the test.
        System.setProperty(Requests.SERVER_URL_SETTING, server.getUrl());
        // commit writes synchronously, so the credentials are stored before configurePilgrimSdk
        // runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PILGRIM_SDK_CLIENT_ID", "demo-key")
                .putString("PILGRIM_SDK_CLIENT_SECRET", "demo-secret").commit();
        app.configurePilgrimSdk();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        // Cleared so that later tests do not send requests to a stopped server.
        System.clearProperty(Requests.SERVER_URL_SETTING);
        server.stop();
    }

    @Test
    public void liveButtonRunsTheForegroundServiceAtTheFasterRateAndStopsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Live mode is off, so GPS is requested once every 60000 ms.
        waitFor(() -> updateIntervals().equals(List.of(60000L)));
        MaterialButton live = main.findViewById(R.id.btnLiveMode);

        live.performClick();
        assertEquals("Live: on", live.getText().toString());
        assertEquals(app.getColor(R.color.live_on), live.getIconTint().getDefaultColor());
        // The button stays disabled until the foreground service has started.
        assertFalse(live.isEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records the start, so the service is created and given its start
        // command here.
        ServiceController<PilgrimForegroundService> service = Robolectric.buildService(PilgrimForegroundService.class, started)
                .create().startCommand(0, 1);
        // Starting the service enables the button again.
        assertTrue(live.isEnabled());
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("PilgrimSDK running in live mode allows detecting Visits faster.",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Live mode", notifications.getNotificationChannel(shown.getChannelId()).getName().toString());
        // The SDK now requests GPS every 10000 ms.
        waitFor(() -> updateIntervals().equals(List.of(10000L)));

        live.performClick();
        assertEquals("Live: off", live.getText().toString());
        assertEquals(app.getColor(R.color.live_off), live.getIconTint().getDefaultColor());
        assertFalse(PilgrimSdk.Companion.isForegroundModeEnabled(app));
        // The service stopped is the one started above.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // Destroyed by hand, matching the manual start, before the interval is checked to go back
        // to 60000 ms.
        service.destroy();
        waitFor(() -> updateIntervals().equals(List.of(60000L)));
    }

    @Test
    public void serverReplyWithAnotherUserStateIsStoredAndNotified() throws Exception {
        // The server's reply to the ping carries a user state; the first state differs from the
        // stored one and posts a single notification.
        PilgrimManager.getInstance().getRequests().ping(new FoursquareLocation(45.5003, 9.2004));
        assertEquals(1, notifications.getActiveNotifications().length);
        // Cleared, so the next check counts only notifications posted after this point.
        notifications.cancelAll();
        // The same state again changes nothing.
        PilgrimManager.getInstance().getRequests().ping(new FoursquareLocation(45.5003, 9.2004));
        assertEquals(0, notifications.getActiveNotifications().length);

        // A ping from another place, whose reply changes only the postal code.
        PilgrimManager.getInstance().getRequests().ping(new FoursquareLocation(45.5050, 9.2100));
        assertEquals("10102", PilgrimSdk.get().getUserState().getState().getPostalCode());
        // The session keeps the changed components as readable words, while the notification text
        // carries their keys.
        assertEquals("postal code", App.Companion.session(app).getUserStateChangeComponents());
        Notification changed = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("postal_code", changed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void eachNotificationOpensItsPage() {
        // Built directly on the same session and NotificationManager as the app, so the
        // notifications land where the shadow reads them.
        NotificationHelper helper = new NotificationHelper(app, App.Companion.session(app), notifications);
        long now = System.currentTimeMillis();
        // Each notification gets a group (ENTRANCE, trip, userState, the visit id) that
        // notification() finds it by.
        helper.onGeofenceEvent(GeofenceEventType.ENTRANCE, new GeofenceVisit("gv-1", now, null, null, "g-1", null, "Old Town", null, null));
        // The journey ends ten minutes after it starts.
        helper.updateTripNotification(new Journey("trip-1", Journey.Status.IN_PROGRESS, null, null, now, now + 600000));
        helper.notifyUserStateChanged(List.of(UserState.Component.CITY));
        helper.notifyVisit(Fson.fromJson("{\"pilgrimVisitId\":\"visit-1\",\"venue\":{\"id\":\"v-cafe\",\"name\":\"Lantern Cafe\"},"
                + "\"type\":\"NONE\",\"arrival\":" + now + ",\"location\":{\"lat\":45.505,\"lng\":9.21}}", Visit.class));

        MainActivity geofences = (MainActivity) open(notification("ENTRANCE"));
        assertPage(geofences, R.id.navigation_geofences, GeofenceVisitsFragment.class);
        // Tab position 1 is the one the entrance notification selects on the geofence page.
        assertEquals(1, ((TabLayout) geofences.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertPage(open(notification("trip")), R.id.navigation_trip, TripFragment.class);
        assertPage(open(notification("userState")), R.id.navigation_timeline, TimelineFragment.class);
        // Recreated, as on rotation, the activity shows the page of its bottom bar, not its intent's.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) rotated.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_trip);
        // Idles the main looper so the page switch is committed before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(rotated.get(), R.id.navigation_trip, TripFragment.class);
        Activity details = open(notification("visit-1"));
        assertEquals("Lantern Cafe", ((TextView) details.findViewById(R.id.tvDetailsTitle)).getText().toString());
    }

    /** The intervals in ms of the location updates registered for GPS. */
    private List<Long> updateIntervals() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .map(android.location.LocationRequest::getIntervalMillis).collect(java.util.stream.Collectors.toList());
    }

    /** The notification posted in the group. */
    private Notification notification(String group) {
        // findFirst().get() throws if no notification of that group was posted.
        return shadowOf(notifications).getAllNotifications().stream().filter(n -> group.equals(n.getGroup())).findFirst().get();
    }

    /** Taps the notification: the activity its content intent starts last. */
    private static Activity open(Notification notification) {
        // The content intent can hold a back stack; the last intent is the activity shown on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent intent = intents[intents.length - 1];
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Lets the fragment transactions of the new activity run before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertPage(Activity main, int item, Class<?> page) {
        assertEquals(item, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        // Checks the fragment actually placed in the container as well as the selected item, since
        // the two can disagree.
        assertEquals(page, ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.flViews).getClass());
    }

    /**
     * Unlike TestDevice.await, checks before idling, so a condition that already holds returns
     * without running the looper.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
