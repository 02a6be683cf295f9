package com.ixtaren.pilgrim;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Segment;
import com.ixtaren.api.types.Venue;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * A stay at a place: where it was matched, when it began (arrival) and, once the user left, when it
 * ended (departure), both in epoch milliseconds. A departure of 0 means the user is still there.
 */
public class Visit {
    private String pilgrimVisitId;
    private Venue venue;
    private LocationType type = LocationType.NONE;
    private long arrival;
    private long departure;
    private Confidence confidence = Confidence.NONE;
    private FoursquareLocation location;
    private List<Venue> otherPossibleVenues = new ArrayList<>();
    private List<Segment> segments = new ArrayList<>();
    private StopDetectionAlgorithm stopDetectionAlgorithm = StopDetectionAlgorithm.EMA;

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

    public Confidence getConfidence() {
        return confidence;
    }

    public FoursquareLocation getLocation() {
        return location;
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

    public boolean hasDeparted() {
        return departure > 0;
    }

    @Override
    public String toString() {
        return "Visit(pilgrimVisitId=" + pilgrimVisitId + ", venue=" + venue + ", type=" + type + ", arrival=" + arrival + ", departure=" + departure + ", confidence=" + confidence + ", location=" + location + ')';
    }
}
