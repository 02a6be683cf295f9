/*
 * Reads and writes the Segment table through Room. insert writes a whole batch in one transaction
 * with one reusable insertion adapter. getSegmentsAt returns a Single that runs a join query on
 * each subscription. getAllSegments returns a Flowable that reruns its query whenever the Segment
 * table changes. Both turn cursor rows into Segment objects in the same way.
 */
package com.ixtaren.pilgrimdemo.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixtaren.pilgrimdemo.model.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Maps Segment objects to rows of the Segment table and back; the segments of a visit are found
 * through VisitSegment by the visit's arrival.
 */
@SuppressWarnings("unchecked")
public final class SegmentDaoImpl implements SegmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Segment> __insertionAdapterOfSegment;

  public SegmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused by every insert call; bind fills its statement for one Segment
    // at a time.
    this.__insertionAdapterOfSegment = new EntityInsertionAdapter<Segment>(__db) {
      @Override
      public String createQuery() {
        // On a key clash SQLite deletes the stored row and inserts the new one, so the batch goes
        // on instead of aborting.
        return "INSERT OR REPLACE INTO `Segment` (`segmentId`,`segmentName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Segment value) {
        // Placeholders count from 1 and follow the column list above: segmentId first, then
        // segmentName.
        statement.bindLong(1, value.getSegmentId());
        // A null name is bound as SQL NULL, since bindString takes no null.
        if (value.getSegmentName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSegmentName());
        }
      }
    };
  }

  @Override
  public void insert(List<Segment> segments) {
    // This is a blocking insert, and Room throws here if it is called inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSegment.insert(segments);
      // Reached only after every row was written; without it endTransaction rolls the whole batch
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Segment>> getSegmentsAt(long arrival) {
    // The inner join gives one result row per VisitSegment link with this arrival, so segments
    // without such a link are left out.
    final String _sql = "SELECT Segment.* FROM Segment INNER JOIN VisitSegment ON Segment.segmentId = VisitSegment.segmentId WHERE VisitSegment.arrival = ?";
    // Taken from Room's statement pool. The arrival is bound now, when the method is called, not
    // when someone subscribes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, arrival);
    // Nothing is read until subscription, and each subscription queries again with the same bound
    // arrival, on the subscriber's thread.
    return Single.fromCallable(new Callable<List<Segment>>() {
      @Override
      public List<Segment> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found by name once, before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentId");
          final int _cursorIndexOfSegmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentName");
          final List<Segment> _result = new ArrayList<Segment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Segment _item;
            final int _tmpSegmentId;
            _tmpSegmentId = _cursor.getInt(_cursorIndexOfSegmentId);
            final String _tmpSegmentName;
            // Mirrors insert, so a NULL name becomes a null segmentName.
            if (_cursor.isNull(_cursorIndexOfSegmentName)) {
              _tmpSegmentName = null;
            } else {
              _tmpSegmentName = _cursor.getString(_cursorIndexOfSegmentName);
            }
            _item = new Segment(_tmpSegmentId,_tmpSegmentName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Segment>> getAllSegments() {
    // Sorted ascending by name, and SQLite sorts NULL names first.
    final String _sql = "SELECT * FROM Segment ORDER BY segmentName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs at subscription and again after each commit that touches Segment, such as
    // insert above, so subscribers get the whole current list each time.
    return RxRoom.createFlowable(__db, new String[] {"Segment"}, new Callable<List<Segment>>() {
      @Override
      public List<Segment> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentId");
          final int _cursorIndexOfSegmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentName");
          final List<Segment> _result = new ArrayList<Segment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Segment _item;
            final int _tmpSegmentId;
            _tmpSegmentId = _cursor.getInt(_cursorIndexOfSegmentId);
            final String _tmpSegmentName;
            if (_cursor.isNull(_cursorIndexOfSegmentName)) {
              _tmpSegmentName = null;
            } else {
              _tmpSegmentName = _cursor.getString(_cursorIndexOfSegmentName);
            }
            _item = new Segment(_tmpSegmentId,_tmpSegmentName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
