/*
 * Declares geofence-visit storage: insert and update, lookups by visit id or geofence id, and
 * Flowable streams of all visits or of those between two bounds.
 */
package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.pilgrimdemo.model.GeofenceVisit;

import java.util.List;

import io.reactivex.Flowable;

public interface GeofenceVisitDao {

    void insertGeofenceVisit(GeofenceVisit geofenceVisit);

    void updateGeofenceVisit(GeofenceVisit geofenceVisit);

    GeofenceVisit findGeofenceVisitById(String id);

    GeofenceVisit findGeofenceVisitByGeofenceId(String geofenceId);

    Flowable<List<GeofenceVisit>> getAllGeofenceVisits();

    Flowable<List<GeofenceVisit>> getGeofenceVisitsBetween(long start, long end);

}
