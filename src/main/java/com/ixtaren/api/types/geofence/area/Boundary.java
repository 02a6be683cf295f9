package com.ixtaren.api.types.geofence.area;

/**
 * The shape of a geofence: a {@link CircularBoundary} or a {@link PolygonBoundary}. In JSON a
 * "type" member ("circle" or "polygon") tells them apart; Fson reads and writes it.
 */
public abstract class Boundary {
}
