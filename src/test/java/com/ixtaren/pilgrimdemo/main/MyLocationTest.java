/*
 * Robolectric tests of the My Location page and the current-location screen, run against a
 * StubServer that each test starts and stops. signIn points Requests at that server through a
 * system property, stores the SDK client settings and partner name in the default preferences,
 * configures the SDK through App and grants both location permissions. The tests feed fixes with
 * moveTo and open screens. Because the view models fetch on io threads, every check on the screen
 * goes through waitFor, which idles the main looper until its condition holds. texts gathers the
 * visible text of a view tree, and the assertions search that list.
 */
package com.ixtaren.pilgrimdemo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.pilgrimdemo.App;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.main.settings.currentlocation.CurrentLocationActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The My Location page and the current-location screen, as a user with stored credentials opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server pick a free port, so the URL is read back with getUrl after start
        // and only then published in the property.
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA_DIR));
        System.setProperty(Requests.SERVER_URL_SETTING, server.getUrl());
        // commit, unlike apply, writes synchronously, so the values are stored before
        // configurePilgrimSdk runs on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PILGRIM_SDK_CLIENT_ID", "demo-key")
                .putString("PILGRIM_SDK_CLIENT_SECRET", "demo-secret").putString("PARTNER_NAME", "Demo").commit();
        ((App) app).configurePilgrimSdk();
        // Both permissions are granted for every test; the second test revokes them itself to
        // reach the permission banner.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        // The property is cleared so that a later test does not see the URL of this server after
        // it has stopped.
        System.clearProperty(Requests.SERVER_URL_SETTING);
        server.stop();
    }

    @Test
    public void myLocationShowsTheVenueHereAndItsGeofencesThenNoneFarAway() {
        // The fix is fed before the page opens, so a location is known when the page first asks
        // for it.
        moveTo(45.5050, 9.2100);
        View screen = openMyLocation().getWindow().getDecorView();
        // Waiting on the venue name covers the network fetch on the io thread; the two checks
        // after it assume the same result is already bound.
        waitFor(() -> texts(screen).contains("Lantern Cafe"));
        assertTrue(texts(screen).contains("Confidence: High"));
        // Only the end of the row text is fixed, so any prefix before "Here now" is accepted.
        assertTrue(texts(screen).stream().anyMatch(t -> t.endsWith("Here now")));

        // The geofences matched here: the cafe's (named by its venue) and the district around it.
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The list loads after the tab switch, so the test waits for one expected entry before it
        // takes a snapshot of the rest.
        waitFor(() -> texts(screen.findViewById(R.id.recyclerViewGeofenceVisits)).contains("Old Town district"));
        List<String> geofences = texts(screen.findViewById(R.id.recyclerViewGeofenceVisits));
        assertTrue(geofences.contains("Lantern Cafe"));
        assertTrue(geofences.contains("Old Town district"));
        // This geofence must not match at the first fix, so the list holds only the matches for
        // that place.
        assertFalse(geofences.contains("Willow Park"));

        // Far from every venue: no venue, and the geofences of the last place are gone.
        moveTo(46.5, 10.5);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The wait uses tab 0 because "Confidence: None" is shown there.
        waitFor(() -> texts(screen).contains("Confidence: None"));
        // With no venue, the details title is GONE, and collect in texts therefore also skips its
        // whole subtree.
        assertEquals(View.GONE, screen.findViewById(R.id.tvDetailsTitle).getVisibility());
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // A single idle is enough here because the no-venue result has already arrived, as the
        // wait on tab 0 showed.
        shadowOf(Looper.getMainLooper()).idle();
        // Counting adapter items, not visible rows, proves the geofences of the cafe were removed
        // and are not just hidden.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerViewGeofenceVisits)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.geofenceEmptyState).getVisibility());
    }

    @Test
    public void currentLocationScreenShowsOneDialogPerFailureThenThePlaceOrThePermissionError() throws Exception {
        // No location is known yet: the one request fails, with one dialog and no permission banner.
        ActivityController<CurrentLocationActivity> controller = Robolectric.buildActivity(CurrentLocationActivity.class).setup();
        // setup runs create, start and resume, so the screen's first location request has already
        // started by the next line.
        Activity activity = controller.get();
        // Both conditions are needed: the dialog and the message may appear on different looper
        // turns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && activity.findViewById(R.id.tvDetailsMessage).getVisibility() == View.VISIBLE);
        // The sleep and a further idle give a second failing request time to show a second dialog,
        // so the count below proves there was only one.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // getShownDialogs keeps dialogs that were dismissed, so only those still showing are
        // counted.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals(View.GONE, activity.findViewById(R.id.currentLocationLayoutPermissionErrorView).getVisibility());

        // Retry fails again with one new dialog; a fix, picked up on the next resume, shows the place and closes it.
        Dialog first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new latest dialog is the sign that the retry has failed again.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        // The fix is fed before pause and resume, because the test relies on the resume to request
        // the location again.
        moveTo(45.5050, 9.2100);
        controller.pause().resume();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Lantern Cafe"));
        // Exactly two dialogs were ever shown, one per failure; the successful fetch added none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The retry's dialog was closed once the place loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoadingCurrentLocationView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvDetailsMessage).getVisibility());

        // The denial is made before a fresh activity is built, so that activity sees the
        // permissions missing from its first check.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity denied = Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
        // One idle must suffice: the banner is expected without any wait on a request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, denied.findViewById(R.id.currentLocationLayoutPermissionErrorView).getVisibility());
    }

    /**
     * Feeds one GPS fix at the given coordinates to the shadowed LocationManager.
     */
    private void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // setTime gives the fix the current time instead of Location's default of 0.
        location.setTime(System.currentTimeMillis());
        // Robolectric delivers the fix to the registered listeners and keeps it as the last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** MainActivity, then the My Location item of the bottom navigation. */
    private static Activity openMyLocation() {
        // setup runs the whole start of the lifecycle, so the navigation view exists when its item
        // is selected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_my_location);
        return activity;
    }

    /** Idles the main thread until the check holds, while the view models fetch on their io threads. */
    private static void waitFor(BooleanSupplier check) {
        // The deadline is ten seconds from the first call. The check runs before each sleep, so a
        // condition that already holds returns without sleeping, and one that first holds after
        // three 20 ms sleeps returns on the fourth pass.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test, just as a timeout does, rather than being
                // swallowed.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /**
     * Returns the visible TextView texts under root in depth-first order, root first.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE ends the walk there, so no text under it counts, even
        // if the child views are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
