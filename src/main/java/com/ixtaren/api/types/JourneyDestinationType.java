/*
 * Has one constant, VENUE, so a destination id always names a venue.
 */
package com.ixtaren.api.types;

/**
 * What the destination id of a journey names.
 */
public enum JourneyDestinationType {
    VENUE
}
