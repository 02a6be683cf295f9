/*
 * Holds one place-search reply as plain fields with getters and no setters, so the values come
 * from however the reply is read in. UserStateProvider reads the home and work lists from it, and
 * saves them when the home list is not null.
 */
package com.ixtaren.internal.pilgrim;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Segment;
import com.ixtaren.api.types.Venue;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a place search at a stop: the visit's id, the venue the user is most likely at and
 * the other candidates, the kind of place and the confidence, the user's segments, a sleep the
 * server asks for (seconds), the checksum of the notification config it sends, and the user's home and work locations when the search said the SDK
 * knew neither.
 */
public final class PilgrimSearch extends BasePilgrimResponse {
    private String pilgrimVisitId;
    private Venue topVenue;
    /**
     * Starts empty rather than null, so a reply that leaves it unset still gives an empty list to
     * loop over.
     */
    private List<Venue> otherPossibleVenues = new ArrayList<>();
    /**
     * A reply that leaves the kind of place unset reads as NONE, never null.
     */
    private LocationType locationType = LocationType.NONE;
    private Confidence confidence = Confidence.NONE;
    private List<Segment> segments = new ArrayList<>();
    private long sleep;
    private String notificationConfigChecksum;
    /**
     * Stays null unless the reply sets it. The null check in UserStateProvider depends on that to
     * tell "not sent" apart from "sent".
     */
    private List<FoursquareLocation> homeLocations;
    private List<FoursquareLocation> workLocations;

    public String getPilgrimVisitId() {
        return pilgrimVisitId;
    }

    public Venue getTopVenue() {
        return topVenue;
    }

    public List<Venue> getOtherPossibleVenues() {
        // Returns the list held by this reply, so a caller that changes it changes the reply.
        return otherPossibleVenues;
    }

    public LocationType locationType() {
        return locationType;
    }

    public Confidence confidence() {
        return confidence;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public long getSleep() {
        return sleep;
    }

    public String getNotificationConfigChecksum() {
        return notificationConfigChecksum;
    }

    public List<FoursquareLocation> getHomeLocations() {
        return homeLocations;
    }

    public List<FoursquareLocation> getWorkLocations() {
        return workLocations;
    }
}
