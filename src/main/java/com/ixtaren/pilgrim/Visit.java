/*
 * Describes one stay and keeps the stay the user is at in shared preferences as a JSON string
 * under a fixed key. saveCurrentVisit writes it, getCurrentVisit reads it back, and the
 * Companion's clearVisit removes it. The eleven-argument constructor creates a fresh arrival with
 * departure 0. Once setDeparture$pilgrimsdk_library_release stores a positive time, hasDeparted is
 * true, and updateVisitWithResponse$pilgrimsdk_library_release can set departure back to 0. The
 * field initializers apply only through the private no-argument constructor, because both public
 * constructors assign every field.
 */
package com.ixtaren.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Segment;
import com.ixtaren.api.types.Venue;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.internal.network.response.PilgrimVisitResponse;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A stay at a place: where it was matched, when it began (arrival) and, once the user left, when it
 * ended (departure), both in epoch milliseconds. A departure of 0 means the user is still there.
 * The visit the user is at is kept in the SDK's preferences.
 */
public class Visit {
    /**
     * A single shared instance, so callers reach the Companion methods through Visit.Companion.
     */
    public static final Companion Companion = new Companion();
    /**
     * The read, save and clear paths all use this key, so renaming it would orphan a stored visit.
     */
    private static final String KEY_CURRENT_VISIT = "pilgrimsdk_current_visit";

    private String pilgrimVisitId;
    private Venue venue;
    private LocationType type = LocationType.NONE;
    private long arrival;
    private long departure;
    private Confidence confidence = Confidence.NONE;
    private FoursquareLocation location;
    /** The BSSID of the Wi-Fi network at the stop. */
    private String wifi;
    /**
     * A public constructor stores whatever list is passed, null included, in place of this empty
     * list.
     */
    private List<Venue> otherPossibleVenues = new ArrayList<>();
    private List<Segment> segments = new ArrayList<>();
    private StopDetectionAlgorithm stopDetectionAlgorithm = StopDetectionAlgorithm.EMA;
    /** Which part of the SDK saw the departure. */
    private String stateProvider;
    /** Whether the arrival was handed to the app, so that the departure may be too. */
    private boolean sentArrivalTrigger;

    private Visit() {
    }

    public Visit(String pilgrimVisitId, Venue venue, LocationType type, long arrival, Confidence confidence,
            FoursquareLocation location, String wifi, List<Venue> otherPossibleVenues,
            StopDetectionAlgorithm stopDetectionAlgorithm, List<Segment> segments, String stateProvider) {
        // A new visit has not departed, and its arrival has not been sent yet.
        this(pilgrimVisitId, venue, type, arrival, confidence, location, wifi, otherPossibleVenues, stopDetectionAlgorithm,
                segments, stateProvider, 0L, false);
    }

    public Visit(String pilgrimVisitId, Venue venue, LocationType type, long arrival, Confidence confidence,
            FoursquareLocation location, String wifi, List<Venue> otherPossibleVenues,
            StopDetectionAlgorithm stopDetectionAlgorithm, List<Segment> segments, String stateProvider,
            long departure, boolean sentArrivalTrigger) {
        this.pilgrimVisitId = pilgrimVisitId;
        this.venue = venue;
        this.type = type;
        this.arrival = arrival;
        this.confidence = confidence;
        this.location = location;
        this.wifi = wifi;
        this.otherPossibleVenues = otherPossibleVenues;
        this.stopDetectionAlgorithm = stopDetectionAlgorithm;
        this.segments = segments;
        this.stateProvider = stateProvider;
        this.departure = departure;
        this.sentArrivalTrigger = sentArrivalTrigger;
    }

    /** The visit the user is at, or null. */
    public static Visit getCurrentVisit(Context context) {
        // Decodes the string stored by saveCurrentVisit with Fson. Changes to the returned visit
        // persist only once it is saved again.
        return Fson.fromJson(PilgrimPreferences.init(context).getSharedPreferences().getString(KEY_CURRENT_VISIT, null), Visit.class);
    }

    public static void saveCurrentVisit(Context context, Visit visit) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getCurrentVisit sees the new value.
        PilgrimPreferences.init(context).getSharedPreferences().edit().putString(KEY_CURRENT_VISIT, Fson.toJson(visit)).apply();
    }

    public String getPilgrimVisitId() {
        return pilgrimVisitId;
    }

    public Venue getVenue() {
        return venue;
    }

    public LocationType getType() {
        return type;
    }

    public long getArrival() {
        return arrival;
    }

    public long getDeparture() {
        return departure;
    }

    /**
     * Any positive time makes hasDeparted true; 0 or a negative value leaves the visit counted as
     * still present.
     */
    public void setDeparture$pilgrimsdk_library_release(long departure) {
        this.departure = departure;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public FoursquareLocation getLocation() {
        return location;
    }

    public String getWifi() {
        return wifi;
    }

    public List<Venue> getOtherPossibleVenues() {
        return otherPossibleVenues;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public StopDetectionAlgorithm getStopDetectionAlgorithm() {
        return stopDetectionAlgorithm;
    }

    public String getStateProvider() {
        return stateProvider;
    }

    public String getStateProvider$pilgrimsdk_library_release() {
        return stateProvider;
    }

    public void setStateProvider$pilgrimsdk_library_release(String stateProvider) {
        this.stateProvider = stateProvider;
    }

    public boolean getSentArrivalTrigger$pilgrimsdk_library_release() {
        return sentArrivalTrigger;
    }

    public void setSentArrivalTrigger$pilgrimsdk_library_release(boolean sentArrivalTrigger) {
        this.sentArrivalTrigger = sentArrivalTrigger;
    }

    /** A reply that says the user is still at the place takes the departure back. */
    public void updateVisitWithResponse$pilgrimsdk_library_release(PilgrimVisitResponse response) {
        // Only resets departure. A reply saying the user left changes nothing here, so departure
        // keeps the value it had.
        if (response.isStillAtVenue()) {
            departure = 0L;
        }
    }

    /**
     * Strictly greater than zero, so the default 0 and any negative time both mean the user has
     * not left; a departure of 1700 gives true.
     */
    public boolean hasDeparted() {
        return departure > 0;
    }

    @Override
    public String toString() {
        // Leaves out wifi, the venue and segment lists, the algorithm, the state provider and the
        // sent flag.
        return "Visit(pilgrimVisitId=" + pilgrimVisitId + ", venue=" + venue + ", type=" + type + ", arrival=" + arrival + ", departure=" + departure + ", confidence=" + confidence + ", location=" + location + ')';
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the static saveCurrentVisit, so both paths write the same key.
         */
        public void saveCurrentVisit$pilgrimsdk_library_release(Context context, Visit visit) {
            saveCurrentVisit(context, visit);
        }

        public void clearVisit$pilgrimsdk_library_release(Context context) {
            // Removes the key, after which getCurrentVisit reads the null default again.
            PilgrimPreferences.init(context).getSharedPreferences().edit().remove(KEY_CURRENT_VISIT).apply();
        }
    }
}
