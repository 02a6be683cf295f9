/*
 * Declares the one write for VisitSegment rows, which link segments to a visit's arrival.
 */
package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.pilgrimdemo.model.VisitSegment;

import java.util.List;

/**
 * VisitSegmentDaoImpl implements this, and AppDatabase_Impl creates it once per database.
 */
public interface VisitSegmentDao {

    void insert(List<VisitSegment> visitSegments);

}
