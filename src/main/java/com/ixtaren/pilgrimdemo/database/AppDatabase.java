/*
 * Abstract Room database with one getter per DAO; AppDatabase_Impl supplies the getter bodies.
 */
package com.ixtaren.pilgrimdemo.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract PilgrimVisitDao getPilgrimVisitDao();
    public abstract GeofenceVisitDao getGeofenceVisitDao();
    public abstract SegmentDao getSegmentDao();
    public abstract VisitSegmentDao getVisitSegmentDao();
}
