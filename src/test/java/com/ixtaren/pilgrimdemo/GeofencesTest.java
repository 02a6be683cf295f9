/*
 * Runs the whole geofence path in one test. MainActivity is started so the SDK listens for
 * locations, and a walk ending in a stop makes the SDK cache four geofences from StubServer.
 * Locations held at one point, then moved away, produce entrance, dwell and exit for two of those
 * geofences. The test checks the six events in three places: stored visits, notifications and
 * batches posted to the server. It then opens the Geofences page from a notification to check the
 * visits list and the map tab, and handle() hands single events straight to the app's handler so
 * the later cases need no more locations.
 */
package com.ixtaren.pilgrimdemo;

import static com.ixtaren.pilgrimdemo.LocationFeed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.GeofenceEvent;
import com.ixtaren.api.types.geofence.GeofenceEventType;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification;
import com.ixtaren.pilgrimdemo.main.MainActivity;
import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceOverlay;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.ixtaren.pilgrimdemo.util.DateFormats;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Geofences end to end: the SDK fetches the stand-in server's geofences around a stop, turns the locations into
 * entrance, dwell and exit events and sends them; the app stores the geofence visits, notifies them and shows them on
 * the Geofences page.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {
    /** Page & Pine Books: inside the circle of Harbor Point Mall and the polygon of the Old Town district. */
    private static final double LAT = 45.5003;
    private static final double LNG = 9.2004;
    /**
     * One step is 0.0054 degrees of latitude, roughly 600 m; the walk and the exit are counted in
     * steps south and north of LAT.
     */
    private static final double STEP = 0.0054;

    /**
     * Before each test this starts StubServer, points the SDK at it and configures the SDK, and it
     * stops the server afterwards; its server, app and locationManager are read directly below.
     */
    @Rule
    public final LocationFeed sdk = new LocationFeed();

    @Test
    public void geofencesAreEnteredDweltInAndLeftThenStoredNotifiedSentAndShown() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Locations fed before the SDK has registered a listener would reach nobody, so the walk
        // waits for one.
        await(() -> !shadowOf(sdk.locationManager).getLocationUpdateListeners().isEmpty());
        // A stop short of both: the reply to the search there (on its fifth fix) announces the geofences around it.
        for (int i = 4; i > -5; i--) {
            // i runs from 4 down to -4, nine locations: LAT minus 5, 4, 3 and 2 steps, then five
            // at LAT minus 1 step, because Math.max clamps negative i to 0; those last five make
            // the stop one step south of the point.
            sdk.feed(LAT - STEP - Math.max(i, 0) * STEP, LNG);
        }
        // Four geofences: the two entered below, plus a cafe circle and the Willow Park polygon
        // that are checked on the map.
        await(() -> PilgrimSdk.Companion.getCachedGeofences().size() == 4);
        // Both are entered on the first of these and dwelt in (2 minutes) on the fourth; then left.
        for (int i = 0; i < 4; i++) {
            // The assertions below imply one minute between fed locations: dwell, on the fourth,
            // is three minutes after entrance, and exit, on the next, is four.
            sdk.feed(LAT, LNG);
        }
        // Two steps north of the point, outside both geofences, so both are left.
        sdk.feed(LAT + 2 * STEP, LNG);

        // blockingFirst takes the current list from the DAO's stream, and sorting by name puts the
        // mall at index 0 whatever the storage order.
        List<GeofenceVisit> visits = App.Companion.database(sdk.app).getGeofenceVisitDao().getAllGeofenceVisits().blockingFirst()
                .stream().sorted(Comparator.comparing(GeofenceVisit::getGeofenceName)).collect(Collectors.toList());
        assertEquals(List.of("Harbor Point Mall", "Old Town district"), visits.stream().map(GeofenceVisit::getGeofenceName).collect(Collectors.toList()));
        for (GeofenceVisit visit : visits) {
            assertEquals(TimeUnit.MINUTES.toMillis(3), visit.getDwell() - visit.getEnter());
            assertEquals(TimeUnit.MINUTES.toMillis(4), visit.getExit() - visit.getEnter());
        }
        GeofenceVisit mall = visits.get(0);
        // Only the mall is a circle, with a 200 m radius; the district has no venue id.
        assertEquals(200, mall.getRadius(), 0);
        assertNull(visits.get(1).getVenueId());

        NotificationManager notificationManager = (NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps only notifications whose group is a geofence event type, dropping any others the
        // app or SDK posts.
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications().stream()
                .filter(n -> List.of("ENTRANCE", "DWELL", "EXIT").contains(n.getGroup())).collect(Collectors.toList());
        // The texts are sorted so posting order does not matter; two geofences times three event
        // types give exactly six.
        assertEquals(List.of("You are staying at Harbor Point Mall", "You are staying at Old Town district", "You entered Harbor Point Mall",
                "You entered Old Town district", "You left Harbor Point Mall", "You left Old Town district"), notifications.stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()).sorted().collect(Collectors.toList()));

        // The events reach the server in three posts whose JSON arrays together hold all six, and
        // nothing goes to the general events endpoint.
        await(() -> sdk.server.kept("/v1/geofences/events").size() == 3);
        assertEquals(List.of("DWELL", "DWELL", "ENTRANCE", "ENTRANCE", "EXIT", "EXIT"), sdk.server.kept("/v1/geofences/events").stream()
                .flatMap(events -> StreamSupport.stream(events.getAsJsonArray().spliterator(), false))
                .map(event -> event.getAsJsonObject().get("geofenceEventType").getAsString()).sorted().collect(Collectors.toList()));
        assertEquals(List.of(), sdk.server.kept("/v1/events"));

        // A tap on a notification opens the Geofences page on its visits tab.
        Intent[] opened = shadowOf(notifications.get(0).contentIntent).getSavedIntents();
        MainActivity page = Robolectric.buildActivity(MainActivity.class, opened[opened.length - 1]).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerViewGeofenceVisits);
        // Three rows: a date header, whose tvDate is visible, then the two visits in either order.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Without a measured size the RecyclerView creates no child views, so getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvDate).getVisibility());
        assertEquals(List.of("Harbor Point Mall", "Old Town district"),
                List.of(text(list.getChildAt(1), R.id.textViewVenueName), text(list.getChildAt(2), R.id.textViewVenueName)).stream().sorted().collect(Collectors.toList()));
        // Old Town entered again as the mall was left: the rows move down, each with its own radius or none.
        handle(GeofenceEventType.ENTRANCE, "g-oldtown", mall.getExit());
        await(() -> list.getAdapter().getItemCount() == 4);
        // Laid out again so the new fourth row exists as a child view before the loop reads
        // children 1 to 3.
        list.layout(0, 0, 1080, 1920);
        for (int i = 1; i < 4; i++) {
            boolean atMall = text(list.getChildAt(i), R.id.textViewVenueName).equals("Harbor Point Mall");
            // Mall rows show the formatted radius; Old Town rows show an empty string rather than
            // a zero radius.
            assertEquals(atMall ? "200 m radius" : "", text(list.getChildAt(i), R.id.textViewGeofenceRadius));
        }

        // The map tab, on the day of the visits, showing the four geofences.
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(0).select();
        await(() -> page.findViewById(R.id.layoutDatePicker) != null);
        await(() -> text(page.findViewById(R.id.flViews), R.id.textCurrentDay).equals(sdk.app.getString(R.string.geofence_map_current_day)));
        page.findViewById(R.id.layoutDatePicker).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The visits' day in the device time zone; DatePicker months count from 0, hence the minus
        // one.
        LocalDate day = Instant.ofEpochMilli(mall.getEnter()).atZone(ZoneId.systemDefault()).toLocalDate();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fragment mapPage = page.getSupportFragmentManager().findFragmentById(R.id.flViews);
        // A one-element array lets the async callback store the map from inside the lambda.
        GoogleMap[] maps = new GoogleMap[1];
        ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> maps[0] = map);
        await(() -> maps[0] != null);
        GoogleMap map = maps[0];
        // Centres the camera near the geofences at zoom 13 before waiting for their overlays, two
        // circles and two polygons.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.5040, 9.2030), 13));
        await(() -> map.getCircles().size() == 2 && map.getPolygons().size() == 2);
        // Visited: the mall's circle and the Old Town polygon are filled; the cafe's circle and the park are dashed.
        assertEquals(List.of(GeofenceOverlay.Companion.getTealFill(), GeofenceOverlay.Companion.getGreyFill()), map.getCircles().stream()
                .sorted(Comparator.comparing((Circle c) -> c.getRadius()).reversed()).map(Circle::getFillColor).collect(Collectors.toList()));
        // Polygons are sorted by the latitude of their first vertex: Old Town comes first (teal,
        // visited), and the park, whose first vertex lies further north, is grey.
        assertEquals(List.of(GeofenceOverlay.Companion.getTealFill(), GeofenceOverlay.Companion.getGreyFill()), map.getPolygons().stream()
                .sorted(Comparator.comparing((Polygon p) -> p.getPoints().get(0).latitude)).map(Polygon::getFillColor).collect(Collectors.toList()));

        // The info button opens a dialog holding the geofence info message.
        mapPage.requireView().findViewById(R.id.fabInfo).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(sdk.app.getString(R.string.geofence_info_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The point lies in both the mall circle and the Old Town polygon; the card it opens shows
        // the mall with its enter, dwell and exit times and its radius.
        map.simulateClick(new LatLng(LAT, LNG));
        await(() -> page.findViewById(R.id.cardViewVisitedGeofence).getVisibility() == View.VISIBLE);
        assertEquals("Harbor Point Mall", text(page.findViewById(R.id.flViews), R.id.textViewVenueName));
        assertEquals(DateFormats.Companion.formatTimeOfDay(mall.getEnter()), text(page.findViewById(R.id.flViews), R.id.textViewEnterTime));
        assertEquals(DateFormats.Companion.formatTimeOfDay(mall.getDwell()), text(page.findViewById(R.id.flViews), R.id.textViewDwellTime));
        assertEquals(DateFormats.Companion.formatTimeOfDay(mall.getExit()), text(page.findViewById(R.id.flViews), R.id.textViewExitTime));
        assertEquals("Radius: 200 m", text(page.findViewById(R.id.flViews), R.id.textViewGeofenceRadius));
        // A tap on the visited card opens a list dialog of the geofence's properties, the first
        // being floorCount 3.
        page.findViewById(R.id.cardViewVisitedGeofence).performClick();
        assertEquals("floorCount : 3", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
        // The Old Town polygon, outside the mall's circle, has no radius.
        map.simulateClick(new LatLng(45.5040, 9.2080));
        await(() -> text(page.findViewById(R.id.flViews), R.id.textViewVenueName).equals("Old Town district"));
        assertEquals("", text(page.findViewById(R.id.flViews), R.id.textViewGeofenceRadius));

        // A click in Willow Park, which was never visited, swaps the visited card for the
        // unvisited one.
        map.simulateClick(new LatLng(45.5100, 9.1950));
        await(() -> page.findViewById(R.id.cardViewUnvisitedGeofence).getVisibility() == View.VISIBLE);
        assertEquals("Willow Park", text(page.findViewById(R.id.flViews), R.id.textViewVenueNameUnvisited));
        assertEquals(View.GONE, page.findViewById(R.id.cardViewVisitedGeofence).getVisibility());

        // With no visit open, a late DWELL is logged and skipped.
        int posted = shadowOf(notificationManager).getAllNotifications().size();
        // The mall's stored visit must come back equal to the one read earlier, so its dwell time
        // is unchanged.
        handle(GeofenceEventType.DWELL, "g-mall", 0);
        assertEquals(mall, App.Companion.database(sdk.app).getGeofenceVisitDao().getAllGeofenceVisits().blockingFirst().stream()
                .filter(v -> v.getGeofenceId().equals("g-mall")).findFirst().get());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Trying to add DWELL with no Open Geofence Visits!!")));
        assertEquals(posted, shadowOf(notificationManager).getAllNotifications().size());
    }

    /** Hands the app the SDK's event of this type for the cached geofence, at a location of that time. */
    private void handle(GeofenceEventType type, String geofenceId, long time) throws Exception {
        // get() throws NoSuchElementException if the id is not among the cached geofences.
        Geofence geofence = PilgrimSdk.Companion.getCachedGeofences().stream().filter(g -> g.getId().equals(geofenceId)).findFirst().get();
        // Runs on a fresh single thread and is awaited with get(), so the test resumes only after
        // the handler returns; any exception the handler throws fails the test, wrapped in an
        // ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            PilgrimManager.getInstance().sdkConfig().getNotificationHandler().handleGeofenceEventNotification(sdk.app,
                    new PilgrimSdkGeofenceEventNotification(List.of(GeofenceEvent.Companion.fromGeofenceAndLocation(
                            type, geofence, new FoursquareLocation(LAT, LNG).time(time)))));
            return null;
        }).get();
    }

    /**
     * Returns the text of the view with this id under root, throwing ClassCastException if it is
     * not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
