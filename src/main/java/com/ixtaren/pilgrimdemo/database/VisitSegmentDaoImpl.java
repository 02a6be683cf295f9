/*
 * Writes batches of VisitSegment rows into the Room database. The constructor builds an insertion
 * adapter that binds each entity's arrival and segment id into one prepared INSERT statement.
 * insert then runs that adapter over the whole list inside a single transaction.
 */
package com.ixtaren.pilgrimdemo.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixtaren.pilgrimdemo.model.VisitSegment;

import java.util.Collections;
import java.util.List;

public final class VisitSegmentDaoImpl implements VisitSegmentDao {
  private final RoomDatabase database;

  /**
   * The adapter reuses one compiled statement for each row. bind fills placeholder 1 with arrival
   * and placeholder 2 with segmentId, matching the column order in createQuery.
   */
  private final EntityInsertionAdapter<VisitSegment> insertionAdapter;

  public VisitSegmentDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<VisitSegment>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, VisitSegment entity) {
        statement.bindLong(1, entity.getArrival());
        statement.bindLong(2, entity.getSegmentId());
      }

      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, so insert skips setTransactionSuccessful and
        // no row of the batch is kept.
        return "INSERT OR ABORT INTO `VisitSegment` (`arrival`,`segmentId`) VALUES (?,?)";
      }
    };
  }

  @Override
  public void insert(List<VisitSegment> visitSegments) {
    // Fails fast if called from inside a suspending transaction, because this method opens a
    // blocking one of its own.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(visitSegments);
      this.database.setTransactionSuccessful();
    } finally {
      // Runs even when the insert throws; without the success mark, endTransaction rolls back the
      // whole list.
      this.database.endTransaction();
    }
  }


  /**
   * The list is empty because both columns are bound as plain longs.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
