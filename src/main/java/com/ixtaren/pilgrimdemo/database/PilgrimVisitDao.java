/*
 * Declares the writes and the live read that the demo app uses for its stored visits.
 */
package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.pilgrimdemo.model.PilgrimVisit;

import java.util.List;

import io.reactivex.Flowable;

/**
 * PilgrimVisitDaoImpl implements this, and AppDatabase_Impl creates it once per database.
 */
public interface PilgrimVisitDao {

    // A visit is stored again on departure under the same arrival key, so the row is replaced.
    void insert(PilgrimVisit visit);

    /**
     * Updates the row that has the same arrival; if there is no such row, nothing changes.
     */
    void save(PilgrimVisit visit);

    Flowable<List<PilgrimVisit>> getAllVisits();

}
