/*
 * Each test starts a local HTTP server over the test data, points the SDK's request URL at it
 * through a system property, and builds the SDK with consumer credentials, the network client, the
 * Requests singleton and the API executor. The tests call the client, or build a request with
 * Requests and run it on the executor. They then check what the data yields for searches, visit
 * reports, trails, pings, the current location, geofences, trips, the config and feedback, and
 * that calls fail when no network is connected. Afterwards the property is cleared and the server
 * stopped.
 */
package com.ixtaren.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import app.error.FailureException;
import app.logging.LogEntry;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Empty;
import com.ixtaren.api.types.JourneyDestinationType;
import com.ixtaren.api.types.Journey;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.GeofenceEvent;
import com.ixtaren.api.types.geofence.area.CircularBoundary;
import com.ixtaren.api.types.geofence.area.PolygonBoundary;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.api.types.LocationAuthorization;
import com.ixtaren.internal.api.types.Trail;
import com.ixtaren.internal.data.db.tables.RawLocationTable;
import com.ixtaren.internal.network.api.ApiExecutor;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.internal.network.response.CurrentLocationResponse;
import com.ixtaren.internal.network.response.FetchGeofencesResponse;
import com.ixtaren.internal.network.response.StartTripResponse;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.pilgrim.PilgrimSearch;
import com.ixtaren.internal.pilgrim.SearchHelper;
import com.ixtaren.internal.util.GeoUtils;
import com.ixtaren.internal.util.TrailUtils;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.CurrentLocation;
import com.ixtaren.pilgrim.FrequentLocations;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Result;
import com.ixtaren.pilgrim.Visit;
import com.ixtaren.pilgrim.VisitFeedback;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The SDK's requests against the stand-in server in stubs/server, on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PilgrimNetworkClientTest {
    /**
     * These are fixed points the server data answers for. FAR lies out of reach of every venue and
     * geofence in it.
     */
    private static final FoursquareLocation BOOKS = new FoursquareLocation(45.5003, 9.2004);
    private static final FoursquareLocation CAFE = new FoursquareLocation(45.5050, 9.2100);
    private static final FoursquareLocation HOME = new FoursquareLocation(45.4900, 9.1900);
    private static final FoursquareLocation PARK = new FoursquareLocation(45.5100, 9.1950);
    private static final FoursquareLocation STATION = new FoursquareLocation(45.4950, 9.2150);
    private static final FoursquareLocation FAR = new FoursquareLocation(46.5, 10.5);

    /**
     * Passed to the search calls as their log; no test reads it back.
     */
    private final PilgrimLogEntry log = new LogEntry(null);

    private StubServer server;
    private Application app;
    private PilgrimNetworkClient client;
    private Requests requests;
    private ApiExecutor executor;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose the port; getUrl below gives the address actually bound.
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA_DIR));
        System.setProperty(Requests.SERVER_URL_SETTING, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        PilgrimSdk.with(new PilgrimSdk.Builder(app).consumer("demo-key", "demo-secret"));
        client = new PilgrimNetworkClient(app, PilgrimManager.getInstance());
        requests = Requests.getInstance();
        executor = PilgrimManager.getInstance().getApiExecutor();
    }

    @After
    public void stopServer() {
        // Cleared so that a leftover URL can't point the next test at this closed server.
        System.clearProperty(Requests.SERVER_URL_SETTING);
        server.stop();
    }

    @Test
    public void searchGivesTheNearestVenueInRangeOrHomeOrNothing() throws Exception {
        // BOOKS lies within v-books' range, so the search gives it as top venue with HIGH
        // confidence, the mall as first alternative, and a visit id.
        PilgrimSearch books = client.search(BOOKS, true, log, LocationType.UNKNOWN, false).getResult();
        assertEquals("v-books", books.getTopVenue().getId());
        assertEquals("Harbor Point Mall", books.getTopVenue().getHierarchy().get(0).getName());
        assertEquals(Confidence.HIGH, books.confidence());
        assertEquals("v-mall", books.getOtherPossibleVenues().get(0).getId());
        assertNotNull(books.getPilgrimVisitId());
        // The search said no home or work was known, so the reply brought them; the user state is kept too.
        assertTrue(FrequentLocations.hasHomeOrWork(app));
        assertEquals("Larkfield", PilgrimSdk.get().getUserState().getState().getCity());

        // 45.50532 lies 0.00032° of latitude north of CAFE, about 36 m at 111 km per degree. That
        // still resolves to v-cafe, but only with LOW confidence.
        PilgrimSearch edge = client.pingForSearch(new FoursquareLocation(45.50532, 9.2100), true, log,
                LocationType.UNKNOWN, false, StopDetectionAlgorithm.EMA).getResult();
        assertEquals("v-cafe", edge.getTopVenue().getId());
        assertEquals(Confidence.LOW, edge.confidence());

        // At HOME, which the first reply made known, the search gives the HOME type and no venue.
        PilgrimSearch home = client.search(HOME, true, log, LocationType.UNKNOWN, false).getResult();
        assertEquals(LocationType.HOME, home.locationType());
        assertNull(home.getTopVenue());

        // With no venue in range no visit id is issued either, so callers must handle a null id.
        PilgrimSearch nothing = client.search(FAR, true, log, LocationType.UNKNOWN, false).getResult();
        assertNull(nothing.getTopVenue());
        assertEquals(Confidence.NONE, nothing.confidence());
        assertNull(nothing.getPilgrimVisitId());

        // The same search with its second argument false throws FailureException instead of
        // returning a Result.
        assertThrows(FailureException.class, () -> client.search(BOOKS, false, log, LocationType.UNKNOWN, false));
        // clearAllData removes what the first search stored: the user state becomes null and no
        // home or work is left.
        PilgrimSdk.Companion.clearAllData(app);
        assertNull(PilgrimSdk.get().getUserState());
        assertFalse(FrequentLocations.hasHomeOrWork(app));
    }

    @Test
    public void reportedStopSaysWhetherTheUserIsStillThere() throws Exception {
        // A visit at v-cafe of type NONE. A report from 45.5052, 9.2101 (0.0002° north and 0.0001°
        // east of it, about 24 m) is still at the venue, while one from STATION is not.
        Visit cafe = visit("{\"venue\":{\"id\":\"v-cafe\"},\"type\":\"NONE\",\"location\":{\"lat\":45.505,\"lng\":9.21}}");
        assertTrue(client.reportVisit(new FoursquareLocation(45.5052, 9.2101), cafe, null, true, true, null)
                .getResult().isStillAtVenue());
        assertFalse(client.reportVisit(STATION, cafe, null, true, false, null).getResult().isStillAtVenue());

        // A HOME visit without a venue: a report from HOME says the user is still there, one from
        // CAFE says not.
        Visit home = visit("{\"type\":\"HOME\",\"location\":{\"lat\":45.49,\"lng\":9.19}}");
        assertTrue(client.reportVisit(HOME, home, null, true, false, null).getResult().isStillAtVenue());
        assertFalse(client.reportVisit(CAFE, home, null, true, false, null).getResult().isStillAtVenue());
    }

    @Test
    public void trailsAreStoredAndAcknowledged() throws Exception {
        // One default Trail, sent with CAFE and a visit id and then uploaded through the client,
        // is accepted both ways.
        List<Trail> trails = Collections.singletonList(new Trail());
        assertTrue(client.sendTrails(CAFE, "visit-1", trails).isSuccessful());
        assertTrue(client.uploadTrails(trails, "visit-1", true).isSuccessful());
        // The upload's blob must be Base64 of gzipped JSON.
        ApiCall<Empty> badBlob = executor.execute(requests.buildUploadTrails(trails, "visit-1", "not-a-blob"));
        assertEquals(FoursquareError.BAD_REQUEST, badBlob.error());
    }

    @Test
    public void trailOfTheLastDayHoldsOnlyItsStoredLocations() throws Exception {
        long now = System.currentTimeMillis();
        RawLocationTable table = PilgrimManager.getInstance().getDatabase().table(RawLocationTable.class);
        // Cleared first, so locations stored by earlier calls can't add points to the trail
        // counted below.
        table.clear();
        // One location two days old, and one stamped now that carries a wifi list with one entry.
        table.insert(new FoursquareLocation(45.5, 9.2).time(now - TimeUnit.DAYS.toMillis(2)), null, null, null, true,
                BackgroundWakeupSource.FUSED_CONTINUOUS, LocationAuthorization.ALWAYS);
        table.insert(new FoursquareLocation(45.6, 9.3).time(now), Collections.singletonList("bssid"), "trigger", null, true,
                BackgroundWakeupSource.FUSED_CONTINUOUS, LocationAuthorization.ALWAYS);

        // Of the two, only the location stamped now falls within the window of 1440, giving one
        // trail of one point at time now.
        List<Trail> trails = TrailUtils.INSTANCE.getTrails(PilgrimManager.getInstance(), 1440);
        assertEquals(1, trails.size());
        assertEquals(1, trails.get(0).getPoints().size());
        assertEquals(now, trails.get(0).getPoints().get(0).getTime());
        assertTrue(client.uploadTrails(trails, "visit-1", false).isSuccessful());
        // This walks what the server kept: the first upload's array, its first trail, first point,
        // then the wifi list. The inserted entry reached the server unchanged.
        assertEquals("bssid", server.kept("trails").get(0).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("points").get(0)
                .getAsJsonObject().getAsJsonArray("wifi").get(0).getAsString());
    }

    @Test
    public void pingGivesTheUserStateOfTheLocation() throws Exception {
        // PARK and STATION lie in different postal codes of the data, so the user state follows
        // the pinged location.
        assertEquals("10104", client.ping(PARK).getResult().getUserState().getPostalCode());
        assertEquals("10106", client.ping(STATION).getResult().getUserState().getPostalCode());
    }

    @Test
    public void currentLocationGivesThePlaceAndTheGeofencesContainingIt() throws Exception {
        // The client's ping at CAFE gives v-cafe and the two geofences containing it. ids()
        // compares them as sorted sets, so their order doesn't matter.
        CurrentLocationResponse cafe = client.pingCurrentLocation(new SearchHelper(CAFE), log, true).getResult();
        assertEquals("v-cafe", cafe.getCurrentPlace().getVenue().getId());
        assertEquals(new TreeSet<>(List.of("g-cafe", "g-oldtown")), ids(cafe.getMatchedGeofences()));

        // The public getCurrentLocation takes its location from the device. Here fine location is
        // granted and PARK is set as the GPS provider's last known fix, stamped now, so the answer
        // is v-park with g-park only.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location park = new Location(LocationManager.GPS_PROVIDER);
        park.setLatitude(PARK.getLat());
        park.setLongitude(PARK.getLng());
        park.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, park);
        // Called on its own thread and waited for with get(). Any error comes back inside the
        // Result and is printed as the assertion message on failure.
        Result<CurrentLocation, Exception> result = Executors.newSingleThreadExecutor()
                .submit(() -> PilgrimSdk.get().getCurrentLocation()).get();
        assertTrue(String.valueOf(result.getErr()), result.isOk());
        assertEquals("v-park", result.getResult().getCurrentPlace().getVenue().getId());
        assertEquals(new TreeSet<>(List.of("g-park")), ids(result.getResult().getMatchedGeofences()));
    }

    @Test
    public void geofencesNearALocationComeWithAChecksum() {
        // Without a checksum, all four geofences near BOOKS come back, with circular and polygon
        // boundaries both, an area at BOOKS' latitude, and a checksum.
        FetchGeofencesResponse near = executor.execute(requests.fetchGeofences(BOOKS, null)).getResult();
        List<Geofence> geofences = near.getGeofences();
        assertEquals(new TreeSet<>(List.of("g-cafe", "g-mall", "g-oldtown", "g-park")),
                geofences.stream().map(Geofence::getId).collect(Collectors.toCollection(TreeSet::new)));
        assertTrue(geofences.stream().anyMatch(g -> g.getBoundary() instanceof CircularBoundary));
        assertTrue(geofences.stream().anyMatch(g -> g.getBoundary() instanceof PolygonBoundary));
        assertEquals(BOOKS.getLat(), near.getArea().getLat(), 1e-9);
        assertNotNull(near.getGeofenceChecksum());

        // Sent back, the checksum makes the reply leave the geofences out (null, not empty) and
        // repeat the same checksum.
        FetchGeofencesResponse unchanged = executor.execute(requests.fetchGeofences(BOOKS, near.getGeofenceChecksum())).getResult();
        assertNull(unchanged.getGeofences());
        assertEquals(near.getGeofenceChecksum(), unchanged.getGeofenceChecksum());
        // FAR has no geofences near it, so its reply carries no checksum.
        assertNull(executor.execute(requests.fetchGeofences(FAR, null)).getResult().getGeofenceChecksum());
    }

    @Test
    public void tripsGetIdsStatusAndEta() {
        // A trip to v-cafe from STATION starts IN_PROGRESS, with g-cafe as its destination.
        StartTripResponse trip = executor.execute(requests.startTripRequest("v-cafe", JourneyDestinationType.VENUE,
                STATION, Collections.emptyMap())).getResult();
        assertNotNull(trip.getTripId());
        assertEquals(Journey.Status.IN_PROGRESS, trip.getStatus());
        assertEquals("g-cafe", trip.getDestination().getId());
        // The distance at the data's 8 m/s.
        double meters = GeoUtils.distance(STATION.getLat(), STATION.getLng(), CAFE.getLat(), CAFE.getLng());
        assertEquals(meters / 8 * 1000, trip.getEta() - trip.getStartTime(), 1000);

        // Updates move the status on: 0.003° (about 334 m) north of CAFE gives APPROACHING, and
        // CAFE itself gives ARRIVED.
        assertEquals(Journey.Status.APPROACHING, executor.execute(requests.updateTripRequest(trip.getTripId(),
                new FoursquareLocation(45.5080, 9.2100))).getResult().getStatus());
        assertEquals(Journey.Status.ARRIVED, executor.execute(requests.updateTripRequest(trip.getTripId(), CAFE)).getResult().getStatus());
        // After the check-in succeeds, completing the same trip is refused.
        assertTrue(executor.execute(requests.checkinTripRequest(trip.getTripId(), CAFE, "user-1")).isSuccessful());
        assertFalse(executor.execute(requests.completeTripRequest(trip.getTripId())).isSuccessful());

        // A second trip is only cancelled. Completing an unknown trip id fails, and so does
        // starting a trip to an unknown venue.
        String other = executor.execute(requests.startTripRequest("v-park", JourneyDestinationType.VENUE, CAFE,
                Collections.emptyMap())).getResult().getTripId();
        assertTrue(executor.execute(requests.cancelTripRequest(other)).isSuccessful());
        assertFalse(executor.execute(requests.completeTripRequest("trip-unknown")).isSuccessful());
        assertFalse(executor.execute(requests.startTripRequest("v-unknown", JourneyDestinationType.VENUE, CAFE,
                Collections.emptyMap())).isSuccessful());
    }

    @Test
    public void stillSailingGivesTheConfig() {
        BasePilgrimResponse response = executor.execute(requests.createStillSailingRequest()).getResult();
        assertTrue(response.getPilgrimConfig().getFeatures().get("useTransitionApi"));
    }

    @Test
    public void feedbackIsStoredAndAcknowledgedForTheConsumer() {
        // Feedback naming a venue in the data is accepted; naming one that isn't there gives
        // BAD_REQUEST.
        assertTrue(executor.execute(requests.buildVisitFeedback("visit-1", VisitFeedback.DENY, "v-park")).isSuccessful());
        assertEquals(FoursquareError.BAD_REQUEST,
                executor.execute(requests.buildVisitFeedback("visit-1", VisitFeedback.DENY, "v-nowhere")).error());
        // Requests is re-initialised without credentials and the instance fetched again, which
        // makes the same feedback fail with NOT_AUTHORIZED.
        Requests.init(app, null, null);
        assertEquals(FoursquareError.NOT_AUTHORIZED,
                executor.execute(Requests.getInstance().buildVisitFeedback("visit-1", VisitFeedback.CONFIRM, null)).error());
    }

    @Test
    public void withoutANetworkConnectionCallsFailWithFailureException() throws Exception {
        // With the active network dropped, every client call throws FailureException.
        // getCurrentLocation instead returns it as the Result's error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertThrows(FailureException.class, () -> client.ping(CAFE));
        assertThrows(FailureException.class, () -> client.search(CAFE, true, log, LocationType.UNKNOWN, false));
        assertThrows(FailureException.class, () -> client.reportVisit(CAFE, visit("{\"location\":{\"lat\":1,\"lng\":1}}"), null, true, false, null));
        assertThrows(FailureException.class, () -> client.sendTrails(CAFE, null, Collections.emptyList()));
        assertThrows(FailureException.class, () -> client.uploadTrails(Collections.emptyList(), null, false));
        assertThrows(FailureException.class, () -> client.pingCurrentLocation(new SearchHelper(CAFE), log, true));
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> PilgrimSdk.get().getCurrentLocation()).get().getErr()
                instanceof FailureException);
    }

    /**
     * Parses the JSON into a Visit with the SDK's own Fson, so the tests state only the fields
     * they need.
     */
    private static Visit visit(String json) {
        return Fson.fromJson(json, Visit.class);
    }

    /**
     * Collects the events' ids into a sorted set, so the checks ignore order.
     */
    private static TreeSet<String> ids(List<GeofenceEvent> events) {
        return events.stream().map(GeofenceEvent::getId).collect(Collectors.toCollection(TreeSet::new));
    }
}
