package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.pilgrimdemo.model.GeofenceVisit;

import java.util.List;

/**
 * GeofenceVisitDaoImpl implements this, and AppDatabase_Impl creates it once per database.
 */
public interface GeofenceVisitDao {

    void insertGeofenceVisit(GeofenceVisit geofenceVisit);

    void deleteGeofenceVisit(GeofenceVisit geofenceVisit);

    GeofenceVisit findGeofenceVisitById(String id);

    GeofenceVisit findGeofenceVisitByGeofenceId(String geofenceId);

    io.reactivex.c_2<List<GeofenceVisit>> getAllGeofenceVisits();

    io.reactivex.c_2<List<GeofenceVisit>> getGeofenceVisitsBetween(long start, long end);

}
