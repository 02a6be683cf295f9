/*
 * Checks end to end that fixes fed through LocationFeed turn into SDK visits, which the app stores
 * in its Room database, notifies and shows on the timeline and detail pages. The first test walks
 * up to a venue, stays and leaves. It then checks the stored visit, its segments, its
 * notifications, its timeline row and its detail page, and sends deny feedback to StubServer. The
 * second test stops where no venue is near and then loses the server. The third stores visits
 * directly through the SDK's notification handler to check timeline row binding and the empty
 * state. Each test reads the server, app and LocationManager from the LocationFeed rule.
 */
package com.ixtaren.pilgrimdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixtaren.api.types.Photo;
import com.ixtaren.api.types.StopRegion;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification;
import com.ixtaren.pilgrim.Visit;
import com.ixtaren.pilgrimdemo.main.MainActivity;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsActivity;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;
import com.ixtaren.pilgrimdemo.model.Segment;
import com.ixtaren.pilgrimdemo.util.images.PhotoUrlLoader;

import io.reactivex.schedulers.Schedulers;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Visits end to end: locations fed through the fused-location stand-in reach the SDK's engine, which
 * detects the stop and the departure; the app stores the visit, notifies it and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    /** Page & Pine Books, in the Harbor Point Mall of the stand-in's data. */
    private static final double BOOKS_LAT = 45.5003;
    /**
     * Together with the latitude above, a point inside the books venue; fixes are placed relative
     * to it.
     */
    private static final double BOOKS_LNG = 9.2004;
    /** About 600 m of latitude: moving at 10 m/s between fixes a minute apart. */
    private static final double STEP = 0.0054;
    /** A visit at Lantern Cafe, a venue with no parent venue and no picture, as the SDK hands it over. */
    private static final String CAFE_VISIT = "{\"pilgrimVisitId\":\"visit-cafe\",\"venue\":{\"id\":\"v-cafe\",\"name\":\"Lantern Cafe\"},\"type\":\"NONE\","
            + "\"arrival\":1,\"segments\":[],\"location\":{\"lat\":45.505,\"lng\":9.21}}";

    @Rule
    public final LocationFeed device = new LocationFeed();
    private StubServer server;
    private App app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = device.server;
        app = device.app;
        locationManager = device.locationManager;
        // Only the visits' notifications are looked at here.
        App.Companion.session(app).setUserStateChangesEnabled(false);
    }

    @Test
    public void stopAtAVenueIsStoredNotifiedShownAndCanBeDenied() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fixes fed before a listener is registered would be lost.
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Four fixes at 4, 3, 2 and 1 steps south of the venue, moving north toward it.
        for (int i = 4; i > 0; i--) {
            feed(BOOKS_LAT - i * STEP, BOOKS_LNG);
        }
        // The average speed falls below the low threshold on the fifth fix at the venue.
        for (int i = 0; i < 6; i++) {
            feed(BOOKS_LAT + (i % 2) * 0.00001, BOOKS_LNG);
        }
        // The visit is current while the user stays.
        assertEquals("v-books", Visit.getCurrentVisit(app).getVenue().getId());
        // One step north, moving away again, which ends the stay.
        feed(BOOKS_LAT + STEP, BOOKS_LNG);
        assertNull(Visit.getCurrentVisit(app));

        // blockingFirst takes the first emission of the query's stream, the visits stored so far.
        List<PilgrimVisit> visits = App.Companion.database(app).getPilgrimVisitDao().getAllVisits().blockingFirst();
        assertEquals(1, visits.size());
        PilgrimVisit visit = visits.get(0);
        assertEquals("Page & Pine Books", visit.getVenueName());
        assertTrue(visit.getDeparture() > visit.getArrival());
        // Sorted, so the check does not depend on the order the DAO returns; the query is
        // subscribed on the io scheduler so it runs off the test's main looper thread.
        assertEquals(List.of("Coffee lovers", "Commuters"), App.Companion.database(app).getSegmentDao().getSegmentsAt(visit.getArrival())
                .subscribeOn(Schedulers.io()).blockingGet().stream().map(Segment::getSegmentName).sorted().collect(Collectors.toList()));

        // The visit's own, apart from those of the geofences around it.
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().filter(n -> visit.getPilgrimVisitId().equals(n.getGroup())).collect(Collectors.toList());
        // Sorted, because the arrival and departure notifications are not read in posting order.
        assertEquals(List.of("You arrived at Page & Pine Books", "You left Page & Pine Books"), notifications.stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()).sorted().collect(Collectors.toList()));
        Intent[] opened = shadowOf(notifications.get(0).contentIntent).getSavedIntents();
        assertEquals(TimelineDetailsActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

        RecyclerView timeline = main.findViewById(R.id.recyclerViewVisits);
        // Two items: a date header at position 0 and the visit row at position 1.
        await(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() == 2);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measure and layout make the RecyclerView create its child views; without them getChildAt
        // returns null.
        timeline.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, timeline.getChildAt(0).findViewById(R.id.tvDate).getVisibility());
        View row = timeline.getChildAt(1);
        assertEquals("Page & Pine Books", text(row, R.id.tvVenueName));
        // A click on the row starts the detail page, which getNextStartedActivity returns.
        row.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TimelineDetailsActivity.class.getName(), details.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(TimelineDetailsActivity.class, details).setup().get();
        // The segments are loaded asynchronously, so the page is awaited until they show.
        await(() -> !text(page, R.id.tvDetailsSegments).isEmpty());
        assertEquals("Page & Pine Books", text(page, R.id.tvDetailsTitle));
        assertFalse(text(page, R.id.tvDetailsTime).isEmpty());
        assertFalse(text(page, R.id.tvDetailsConfidence).isEmpty());
        // The other venue and the parent venue both come from the data around the bookstore.
        assertEquals("Harbor Point Mall", text(page, R.id.tvDetailsOtherVenues));
        assertEquals("Coffee lovers, Commuters", text(page, R.id.tvDetailsSegments));
        assertEquals("in Harbor Point Mall", text(page, R.id.tvDetailsSuperVenues));

        page.findViewById(R.id.btnDetailsDeny).performClick();
        // Waits both for the feedback to reach the server and for the local row to be marked as
        // answered, since the two happen independently.
        await(() -> !server.kept("feedback").isEmpty() && App.Companion.database(app).getPilgrimVisitDao().getAllVisits()
                .blockingFirst().get(0).getHasBeenConfirmedOrDenied());
        // A confirmation value of false records the deny.
        assertFalse(App.Companion.database(app).getPilgrimVisitDao().getAllVisits().blockingFirst().get(0).getConfirmationValue());
        JsonObject feedback = server.kept("feedback").get(0).getAsJsonObject();
        assertEquals(visit.getPilgrimVisitId(), feedback.get("visitId").getAsString());
        assertEquals("DENY", feedback.get("feedback").getAsString());

        // A visit at a venue with no parent venue, as the app stores it, shows no "in" line.
        Visit cafe = Fson.fromJson(CAFE_VISIT, Visit.class);
        // Stored as the SDK hands it over, so the row has the form the app writes.
        store(cafe);
        PilgrimVisit stored = App.Companion.database(app).getPilgrimVisitDao().getAllVisits().blockingFirst().stream()
                .filter(v -> v.getPilgrimVisitId().equals("visit-cafe")).findFirst().get();
        Activity cafePage = Robolectric.buildActivity(TimelineDetailsActivity.class,
                TimelineDetailsActivity.Companion.createIntent(app, stored)).setup().get();
        await(() -> text(cafePage, R.id.tvDetailsTitle).equals("Lantern Cafe"));
        assertEquals(View.GONE, cafePage.findViewById(R.id.tvDetailsSuperVenues).getVisibility());

        PilgrimSdk.Companion.stop(app);
        // After stop, the SDK's location listeners are removed.
        await(() -> shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // Nothing failed on the way: the SDK would have reported it to the server.
        assertEquals(List.of(), server.kept("/v1/events"));
    }

    @Test
    public void stopWithNoVenueNearGivesTheFallbackVisit() throws Exception {
        // Starts the SDK directly, with no activity open.
        PilgrimSdk.Companion.start(app);
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        for (int i = 0; i < 8; i++) {
            // Fixes at 3, 2, 1, 0, 0, 0, 0, 0 steps north of 46.5: moving south for three fixes,
            // then five still fixes.
            feed(46.5 + Math.max(0, 3 - i) * STEP, 10.5);
        }
        Visit visit = Visit.getCurrentVisit(app);
        // With no venue near, the visit has no id, no venue and no type or confidence.
        assertNull(visit.getPilgrimVisitId());
        assertNull(visit.getVenue());
        assertEquals(LocationType.NONE, visit.getType());
        assertEquals(Confidence.NONE, visit.getConfidence());

        // With the server out of reach, leaving is kept to be sent later and the next stop still makes a visit, with a
        // default stop region around it.
        System.setProperty(Requests.SERVER_URL_SETTING, "http://127.0.0.1:1");
        // Fixes at 1, 2, 2, 2, 2 steps south of 46.5: a move away, then four still fixes at the
        // new point.
        for (int i = 1; i < 6; i++) {
            feed(46.5 - Math.min(i, 2) * STEP, 10.5);
        }
        visit = Visit.getCurrentVisit(app);
        // The new stop is at 46.5 minus two steps.
        assertEquals(46.5 - 2 * STEP, visit.getLocation().getLat(), 1e-9);
        assertEquals(LocationType.NONE, visit.getType());
        // The stop region is set around the new stop even though the server cannot be reached.
        StopRegion region = PilgrimManager.getInstance().getConfigUpdater().stopRegion();
        assertEquals(visit.getLocation().getLat(), region.getLat(), 1e-9);
        assertEquals(75, region.getRadius(), 0);
        // No trigger matched, so the app was told of none of these.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void timelineRowsAndEmptyStateShowOnlyTheirOwnContent() throws Exception {
        // Opening MainActivity first lets the timeline observe the visits as they are stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A HOME visit with no venue, arriving at 2.
        store(Fson.fromJson("{\"pilgrimVisitId\":\"visit-home\",\"type\":\"HOME\",\"arrival\":2,\"segments\":[],"
                + "\"location\":{\"lat\":45.5,\"lng\":9.2}}", Visit.class));
        store(Fson.fromJson(CAFE_VISIT, Visit.class));
        RecyclerView timeline = main.findViewById(R.id.recyclerViewVisits);
        // Waits for at least four items, so both visit rows are there along with the non-visit
        // rows the adapter adds.
        await(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() >= 4);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder home = null;
        int cafe = -1;
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View row = timeline.getChildAt(i);
            // Rows without a venue name view, such as date headers, are skipped.
            if (row.findViewById(R.id.tvVenueName) == null) continue;
            // The other visit row with a venue name is the home row.
            if (text(row, R.id.tvVenueName).equals("Lantern Cafe")) cafe = timeline.getChildAdapterPosition(row);
            else home = timeline.getChildViewHolder(row);
        }
        ImageView picture = home.itemView.findViewById(R.id.ivCategory);
        // The home row shows a picture before the rebind.
        assertNotNull(picture.getDrawable());
        // The home row reused for the cafe, which has no picture, drops the home one.
        timeline.getAdapter().bindViewHolder(home, cafe);
        assertNull(picture.getDrawable());

        // A photo with no sizes listed loads from its full URL.
        Photo photo = new Photo();
        photo.setUrl("http://127.0.0.1/full.jpg");
        // The fetcher's id is the URL it loads from; it is compared with the photo's full URL.
        assertEquals(photo.getUrl(), new PhotoUrlLoader(app, null).getResourceFetcher(photo, 88, 88).getId());

        // With the visits gone, the empty state shows its header and description again.
        Executors.newSingleThreadExecutor().submit(() -> App.Companion.database(app).clearAllTables()).get();
        // With no visits the timeline is hidden and the empty-state views are shown instead.
        await(() -> timeline.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvHeader).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvDescription).getVisibility());
    }

    /** Hands the visit to the app as the SDK does, off the main thread. */
    private void store(Visit visit) throws Exception {
        // Runs the handler on another thread and blocks on get until it returns, so the visit is
        // stored before the caller goes on.
        Executors.newSingleThreadExecutor().submit(() -> PilgrimManager.getInstance().sdkConfig().getNotificationHandler()
                .handleVisit(app, new PilgrimSdkVisitNotification(visit, visit.getLocation()))).get();
    }

    private void feed(double lat, double lng) throws Exception {
        device.feed(lat, lng);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestDevice.await(condition);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Looks up the view from the window's decor view, so any view in the activity can be
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }
}
