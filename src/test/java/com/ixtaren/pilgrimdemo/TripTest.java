/*
 * Drives the trip flow end to end through MainActivity's trip page, the place picker and fixes fed
 * via LocationFeed, and checks the page text, the trip notification, the map and the SDK's current
 * journey. Each test opens the trip page first and waits until a location listener is registered,
 * so fed fixes reach the SDK. The long test runs one journey through In Progress, Approaching and
 * Arrived. It then starts further journeys at the cafe and ends them by check-in, Complete and
 * Cancel. Finally it makes the last known location throw and requires that no thread crashes.
 * Private helpers read views, the notification with id 0, the map and dialog messages.
 */
package com.ixtaren.pilgrimdemo;

import static com.ixtaren.pilgrimdemo.TestDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrimdemo.main.MainActivity;
import com.ixtaren.placepicker.ui.PlacePickerActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * Trips end to end: the Trip page starts a journey to a venue picked in the place picker; locations on the way
 * reach the SDK's trip module, which updates the journey from the stand-in server; the app shows it on the page
 * and in the trip notification; the page checks in, completes and cancels journeys.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /** Lantern Cafe of the stand-in's data, with its 60 m geofence. */
    private static final double CAFE_LAT = 45.505;
    private static final double CAFE_LNG = 9.21;

    /**
     * Supplies the StubServer, the App, the LocationManager and feed; all tests reach the device
     * through it.
     */
    @Rule
    public final LocationFeed device = new LocationFeed();
    private StubServer server;
    private App app;
    private MainActivity main;

    @Before
    public void openTripPage() throws Exception {
        server = device.server;
        app = device.app;
        // createTripIntent opens MainActivity straight on the trip page.
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.createTripIntent(app)).setup().get();
        // Without a registered listener, simulated fixes would be dropped.
        await(() -> !shadowOf(device.locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void journeyToAPickedVenueShowsItsProgressAndEnds() throws Exception {
        assertEquals("No trip in progress", text(R.id.tvStatus));
        // Keeps the intent the page started, because receiveResult needs it to match the result to
        // the request.
        Intent picking = tapStart();
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, picking).setup().get();
        ListView list = picker.findViewById(R.id.placePickerList);
        // 0.036 degrees of latitude is about 4 km south of the cafe, far enough to be in progress
        // rather than approaching.
        device.feed(CAFE_LAT - 0.036, CAFE_LNG);
        // The list fills only after the fix arrives, so it must be awaited.
        await(() -> list.getAdapter() != null);
        assertEquals(List.of("Larkfield Central Station", "Harbor Point Mall", "Page & Pine Books", "Lantern Cafe",
                "Willow Park"), names(list));
        EditText search = picker.findViewById(R.id.placePickerSearch);
        search.setText("cafe");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs asynchronously; the list is awaited until only the cafe is left.
        await(() -> names(list).equals(List.of("Lantern Cafe")));
        // A click on the first row finishes the picker with the venue in its result intent.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();

        shadowOf(main).receiveResult(picking, Activity.RESULT_OK, picked);
        await(() -> text(R.id.tvStatus).equals("Status: In Progress"));
        assertEquals("Destination: Lantern Cafe", text(R.id.tvDestination));
        assertEquals("Complete trip", text(R.id.btnLeft));
        // Kept to show later that the ETA changes once the user is nearer.
        String eta = text(R.id.tvETA);
        // 4 km at the stand-in's 8 m/s.
        await(() -> tripNotification() != null);
        // Traced: 4000 m / 8 m/s = 500 s, about 8.3 min, shown as ~8min.
        assertEquals("On the way to Lantern Cafe, ~8min left", tripNotification().extras.getString(Notification.EXTRA_TEXT));
        Intent[] opened = shadowOf(tripNotification().contentIntent).getSavedIntents();
        // The last saved intent is the one on top once the notification is tapped.
        assertEquals("trip_event", opened[opened.length - 1].getStringExtra("navigation_target"));
        GoogleMap map = map();
        assertTrue(map.isMyLocationEnabled());
        // The single marker is the destination; its position is checked against the cafe.
        await(() -> map.getMarkers().size() == 1);
        assertEquals(CAFE_LAT, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // A venue picked again while this journey runs (Start completes it, so the pick reaches the page directly).
        main.getSupportFragmentManager().findFragmentById(R.id.flViews).onActivityResult(1, Activity.RESULT_OK, picked);
        // The dialog is dismissed after it is read, so a later dialog check waits for a new
        // dialog.
        assertEquals("Error: A trip is already in progress", dialogMessage());

        // 0.0027 degrees is about 300 m short of the cafe, enough to count as approaching.
        device.feed(CAFE_LAT - 0.0027, CAFE_LNG);
        await(() -> text(R.id.tvStatus).equals("Status: Approaching"));
        // Some 30 s instead of 8 min: another minute.
        assertNotEquals(eta, text(R.id.tvETA));
        assertTrue(tripNotification().extras.getString(Notification.EXTRA_TEXT).startsWith("Approaching Lantern Cafe, "));
        // At the cafe's own position, inside its geofence.
        device.feed(CAFE_LAT, CAFE_LNG);
        await(() -> text(R.id.tvStatus).equals("Status: Arrived"));
        assertEquals("Arrived at Lantern Cafe", tripNotification().extras.getString(Notification.EXTRA_TEXT));

        // A check-in ends the journey, just as Complete and Cancel do below.
        main.findViewById(R.id.btnCheckin).performClick();
        awaitEnded();
        // The next journeys, started at the cafe, end by Complete and by Cancel.
        shadowOf(main).receiveResult(tapStart(), Activity.RESULT_OK, picked);
        await(() -> text(R.id.tvStatus).equals("Status: Arrived"));
        // The left button now reads Complete trip, so this click completes rather than starts.
        main.findViewById(R.id.btnLeft).performClick();
        awaitEnded();
        shadowOf(main).receiveResult(tapStart(), Activity.RESULT_OK, picked);
        await(() -> text(R.id.tvStatus).equals("Status: Arrived"));
        main.findViewById(R.id.btnCancel).performClick();
        awaitEnded();

        // The last location fails (the location service refuses it) as a page opens: the app keeps running.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Every other call goes to ILocationManager.Default; only getLastKnownLocation is made to
        // throw.
        shadowOf(app).setSystemService(Context.LOCATION_SERVICE, new LocationManager(app, new ILocationManager.Default()) {
            @Override
            public Location getLastKnownLocation(String provider) {
                throw new SecurityException("Location is off");
            }
        });
        Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.createTripIntent(app)).setup();
        // Gives background work on other threads time to fail before the check.
        Thread.sleep(500);
        // Restored before the assertion so a failure here leaves later tests with the usual
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void searchWithNoVenueNearListsNone() throws Exception {
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, tapStart()).setup().get();
        ListView list = picker.findViewById(R.id.placePickerList);
        // A point where the data has no venue near; the list must fill, but with no rows.
        device.feed(46.5, 10.5);
        await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Taps Start on the page, which opens the place picker; returns the picker's intent. */
    private Intent tapStart() {
        // The same left button reads Start with no journey running and Complete trip during one.
        main.findViewById(R.id.btnLeft).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlacePickerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the SDK has no journey and the page offers no check-in and shows no journey. */
    private void awaitEnded() throws Exception {
        // All three are needed: the SDK can drop the journey before the page redraws, or the page
        // can lag behind.
        await(() -> PilgrimSdk.get().getCurrentJourney(app) == null && !main.findViewById(R.id.btnCheckin).isEnabled()
                && text(R.id.tvStatus).equals("No trip in progress"));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Checks the adapter on every step, so a list with no adapter yields an empty list instead
        // of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    private Notification tripNotification() {
        // Returns null while no notification with id 0 exists, which lets callers await its
        // appearance.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private GoogleMap map() throws Exception {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.flViews);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        await(() -> map[0] != null);
        return map[0];
    }

    private static String dialogMessage() throws Exception {
        // Requires isShowing so that a dialog dismissed by an earlier call is not read again.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}
