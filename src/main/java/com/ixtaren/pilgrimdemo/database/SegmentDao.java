/*
 * Declares the Segment table's operations: a batch insert, a one-time lookup of a visit's segments
 * by arrival, and a live list of all segments.
 */
package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.pilgrimdemo.model.Segment;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * SegmentDaoImpl implements this, and AppDatabase_Impl creates it once per database.
 */
public interface SegmentDao {

    // The same segment comes with many visits, so a stored row is replaced.
    void insert(List<Segment> segments);

    Single<List<Segment>> getSegmentsAt(long arrival);

    Flowable<List<Segment>> getAllSegments();

}
