/*
 * Stores and reads GeofenceVisit rows in SQLite through Room, using the database handed to the
 * constructor for every call. Inserts and updates go through two statement adapters built once in
 * the constructor, and each write runs inside its own transaction. Reads either return a Flowable
 * that re-runs its query whenever the geofencevisit table changes, or run a query at once on the
 * caller's thread and return one row or null. Every read maps the same nine columns back into a
 * GeofenceVisit, in the order the adapters bind them. A SQL NULL becomes a Java null for every
 * field except enter, which is read as a primitive long.
 */
package com.ixtaren.pilgrimdemo.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixtaren.pilgrimdemo.model.GeofenceVisit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Implements GeofenceVisitDao against a single RoomDatabase, so the table's schema and column
 * names are fixed by the SQL strings below.
 */
@SuppressWarnings("unchecked")
public final class GeofenceVisitDaoImpl implements GeofenceVisitDao {
  /**
   * The one database that all transactions, queries and change notifications in this class use; it
   * is set once and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Compiles its INSERT once and rebinds it for each call. With OR ABORT, a row that breaks a
   * table constraint aborts the statement, and the error leaves insertGeofenceVisit before the
   * transaction is marked successful.
   */
  private final EntityInsertionAdapter<GeofenceVisit> __insertionAdapterOfGeofenceVisit;

  /**
   * Binds the ten parameters of the UPDATE; handle() reports how many rows changed, but
   * updateGeofenceVisit discards that count.
   */
  private final EntityDeletionOrUpdateAdapter<GeofenceVisit> __updateAdapterOfGeofenceVisit;

  /**
   * Only builds the two adapters; no SQL runs until a method is called.
   */
  public GeofenceVisitDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofenceVisit = new EntityInsertionAdapter<GeofenceVisit>(__db) {
      @Override
      public String createQuery() {
        // The column list sets the parameter positions 1 to 9 that bind() fills, so a column added
        // or reordered here must be matched in bind() and in the read mapping.
        return "INSERT OR ABORT INTO `GeofenceVisit` (`geofenceVisitId`,`enter`,`dwell`,`exit`,`geofenceId`,`venueId`,`geofenceName`,`categoryImageUrl`,`radius`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GeofenceVisit value) {
        // Nulls need bindNull because the typed bind methods take values, not missing ones; each
        // nullable field follows the same pattern.
        if (value.getGeofenceVisitId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getGeofenceVisitId());
        }
        // enter is bound with no null check, so it is always written as a number; the reads treat
        // it the same way as a primitive long.
        statement.bindLong(2, value.getEnter());
        if (value.getDwell() == null) {
          statement.bindNull(3);
        } else {
          // dwell and exit are boxed Longs, and they are unboxed only on this branch, after the
          // null check.
          statement.bindLong(3, value.getDwell());
        }
        if (value.getExit() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getExit());
        }
        if (value.getGeofenceId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getGeofenceId());
        }
        if (value.getVenueId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getVenueId());
        }
        if (value.getGeofenceName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getGeofenceName());
        }
        if (value.getCategoryImageUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getCategoryImageUrl());
        }
        if (value.getRadius() == null) {
          statement.bindNull(9);
        } else {
          // radius is stored as a floating-point value, and the reads take it back with getDouble.
          statement.bindDouble(9, value.getRadius());
        }
      }
    };
    this.__updateAdapterOfGeofenceVisit = new EntityDeletionOrUpdateAdapter<GeofenceVisit>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take geofenceVisitId from the same getter, so an update rewrites the
        // id with its own value and can never change a row's id. An object whose id matches no row
        // changes nothing and raises no error.
        return "UPDATE OR ABORT `GeofenceVisit` SET `geofenceVisitId` = ?,`enter` = ?,`dwell` = ?,`exit` = ?,`geofenceId` = ?,`venueId` = ?,`geofenceName` = ?,`categoryImageUrl` = ?,`radius` = ? WHERE `geofenceVisitId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GeofenceVisit value) {
        if (value.getGeofenceVisitId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getGeofenceVisitId());
        }
        statement.bindLong(2, value.getEnter());
        if (value.getDwell() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.getDwell());
        }
        if (value.getExit() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getExit());
        }
        if (value.getGeofenceId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getGeofenceId());
        }
        if (value.getVenueId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getVenueId());
        }
        if (value.getGeofenceName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getGeofenceName());
        }
        if (value.getCategoryImageUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getCategoryImageUrl());
        }
        if (value.getRadius() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, value.getRadius());
        }
        // Key for the WHERE clause
        if (value.getGeofenceVisitId() == null) {
          // When the id is null, the WHERE clause becomes geofenceVisitId = NULL, which is never
          // true in SQL, so an update of a visit with a null id touches no row.
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getGeofenceVisitId());
        }
      }
    };
  }

  @Override
  public void updateGeofenceVisit(GeofenceVisit geofenceVisit) {
    // Room checks here that this blocking write is not made from inside a suspending transaction
    // on this thread, and fails fast if it is.
    __db.assertNotSuspendingTransaction();
    // The try/finally keeps the order begin, work, mark successful, end. If handle() throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __updateAdapterOfGeofenceVisit.handle(geofenceVisit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGeofenceVisit(GeofenceVisit geofenceVisit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure here skips the next line, so endTransaction rolls back and the caller
      // sees the exception.
      __insertionAdapterOfGeofenceVisit.insert(geofenceVisit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<GeofenceVisit>> getAllGeofenceVisits() {
    // Newest entries come first because of enter descending; the order of rows with equal enter
    // values is left to SQLite.
    final String _sql = "SELECT * FROM geofencevisit ORDER BY enter DESC";
    // Takes a pooled statement with no arguments. It is released only in finalize, because the
    // Flowable may run it again on every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the geofencevisit table: each committed write to it re-runs call() and emits a
    // new full list, so subscribers always get a complete snapshot rather than a change delta.
    return RxRoom.createFlowable(__db, new String[] {"geofencevisit"}, new Callable<List<GeofenceVisit>>() {
      @Override
      public List<GeofenceVisit> call() {
        // Runs on the thread the Flowable does its work on, not on the thread that called
        // getAllGeofenceVisits.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name once per run, before the loop. A missing column throws
          // IllegalArgumentException here rather than reading the wrong field.
          final int _cursorIndexOfGeofenceVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceVisitId");
          final int _cursorIndexOfEnter = CursorUtil.getColumnIndexOrThrow(_cursor, "enter");
          final int _cursorIndexOfDwell = CursorUtil.getColumnIndexOrThrow(_cursor, "dwell");
          final int _cursorIndexOfExit = CursorUtil.getColumnIndexOrThrow(_cursor, "exit");
          final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
          final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
          final int _cursorIndexOfGeofenceName = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceName");
          final int _cursorIndexOfCategoryImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryImageUrl");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          // The list is sized to the row count; an empty table yields an empty list, never null.
          final List<GeofenceVisit> _result = new ArrayList<GeofenceVisit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeofenceVisit _item;
            final String _tmpGeofenceVisitId;
            // Each nullable column is tested with isNull first, so a SQL NULL becomes a Java null
            // rather than a default value such as 0 or an empty string.
            if (_cursor.isNull(_cursorIndexOfGeofenceVisitId)) {
              _tmpGeofenceVisitId = null;
            } else {
              _tmpGeofenceVisitId = _cursor.getString(_cursorIndexOfGeofenceVisitId);
            }
            final long _tmpEnter;
            _tmpEnter = _cursor.getLong(_cursorIndexOfEnter);
            final Long _tmpDwell;
            if (_cursor.isNull(_cursorIndexOfDwell)) {
              _tmpDwell = null;
            } else {
              _tmpDwell = _cursor.getLong(_cursorIndexOfDwell);
            }
            final Long _tmpExit;
            if (_cursor.isNull(_cursorIndexOfExit)) {
              _tmpExit = null;
            } else {
              _tmpExit = _cursor.getLong(_cursorIndexOfExit);
            }
            final String _tmpGeofenceId;
            if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
              _tmpGeofenceId = null;
            } else {
              _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
            }
            final String _tmpVenueId;
            if (_cursor.isNull(_cursorIndexOfVenueId)) {
              _tmpVenueId = null;
            } else {
              _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
            }
            final String _tmpGeofenceName;
            if (_cursor.isNull(_cursorIndexOfGeofenceName)) {
              _tmpGeofenceName = null;
            } else {
              _tmpGeofenceName = _cursor.getString(_cursorIndexOfGeofenceName);
            }
            final String _tmpCategoryImageUrl;
            if (_cursor.isNull(_cursorIndexOfCategoryImageUrl)) {
              _tmpCategoryImageUrl = null;
            } else {
              _tmpCategoryImageUrl = _cursor.getString(_cursorIndexOfCategoryImageUrl);
            }
            final Double _tmpRadius;
            if (_cursor.isNull(_cursorIndexOfRadius)) {
              _tmpRadius = null;
            } else {
              _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            }
            // Arguments follow the constructor's parameter order: id, enter, dwell, exit,
            // geofenceId, venueId, geofenceName, categoryImageUrl, radius. Swapping two values of
            // the same type would compile but store the wrong fields.
            _item = new GeofenceVisit(_tmpGeofenceVisitId,_tmpEnter,_tmpDwell,_tmpExit,_tmpGeofenceId,_tmpVenueId,_tmpGeofenceName,_tmpCategoryImageUrl,_tmpRadius);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when the mapping throws, so a failed run does not leak it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement only when the callable is garbage-collected, which ties the
        // statement's lifetime to the Flowable that still needs it.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<GeofenceVisit>> getGeofenceVisitsBetween(long fromTime, long toTime) {
    // BETWEEN includes both ends: with fromTime 100 and toTime 200, rows with enter 100, 150 and
    // 200 match, but 201 does not. If fromTime is greater than toTime, nothing matches. There is
    // no ORDER BY, so row order is up to SQLite.
    final String _sql = "SELECT * FROM geofencevisit WHERE enter BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both bounds are bound once, when the Flowable is created, so every later re-run uses the
    // same window.
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toTime);
    return RxRoom.createFlowable(__db, new String[] {"geofencevisit"}, new Callable<List<GeofenceVisit>>() {
      @Override
      public List<GeofenceVisit> call() {
        // The mapping from here on matches getAllGeofenceVisits column for column, so a schema
        // change must be made in both.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGeofenceVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceVisitId");
          final int _cursorIndexOfEnter = CursorUtil.getColumnIndexOrThrow(_cursor, "enter");
          final int _cursorIndexOfDwell = CursorUtil.getColumnIndexOrThrow(_cursor, "dwell");
          final int _cursorIndexOfExit = CursorUtil.getColumnIndexOrThrow(_cursor, "exit");
          final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
          final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
          final int _cursorIndexOfGeofenceName = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceName");
          final int _cursorIndexOfCategoryImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryImageUrl");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final List<GeofenceVisit> _result = new ArrayList<GeofenceVisit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeofenceVisit _item;
            final String _tmpGeofenceVisitId;
            if (_cursor.isNull(_cursorIndexOfGeofenceVisitId)) {
              _tmpGeofenceVisitId = null;
            } else {
              _tmpGeofenceVisitId = _cursor.getString(_cursorIndexOfGeofenceVisitId);
            }
            final long _tmpEnter;
            _tmpEnter = _cursor.getLong(_cursorIndexOfEnter);
            final Long _tmpDwell;
            if (_cursor.isNull(_cursorIndexOfDwell)) {
              _tmpDwell = null;
            } else {
              _tmpDwell = _cursor.getLong(_cursorIndexOfDwell);
            }
            final Long _tmpExit;
            if (_cursor.isNull(_cursorIndexOfExit)) {
              _tmpExit = null;
            } else {
              _tmpExit = _cursor.getLong(_cursorIndexOfExit);
            }
            final String _tmpGeofenceId;
            if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
              _tmpGeofenceId = null;
            } else {
              _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
            }
            final String _tmpVenueId;
            if (_cursor.isNull(_cursorIndexOfVenueId)) {
              _tmpVenueId = null;
            } else {
              _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
            }
            final String _tmpGeofenceName;
            if (_cursor.isNull(_cursorIndexOfGeofenceName)) {
              _tmpGeofenceName = null;
            } else {
              _tmpGeofenceName = _cursor.getString(_cursorIndexOfGeofenceName);
            }
            final String _tmpCategoryImageUrl;
            if (_cursor.isNull(_cursorIndexOfCategoryImageUrl)) {
              _tmpCategoryImageUrl = null;
            } else {
              _tmpCategoryImageUrl = _cursor.getString(_cursorIndexOfCategoryImageUrl);
            }
            final Double _tmpRadius;
            if (_cursor.isNull(_cursorIndexOfRadius)) {
              _tmpRadius = null;
            } else {
              _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            }
            _item = new GeofenceVisit(_tmpGeofenceVisitId,_tmpEnter,_tmpDwell,_tmpExit,_tmpGeofenceId,_tmpVenueId,_tmpGeofenceName,_tmpCategoryImageUrl,_tmpRadius);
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
  public GeofenceVisit findGeofenceVisitById(String venueId) {
    // Finds the latest visit still open (exit IS NULL) for the given venueId. IS ? rather than = ?
    // lets a null argument match rows whose venueId is NULL. If open visits entered at 100 and 300
    // exist, LIMIT 1 after enter descending returns the one at 300.
    final String _sql = "SELECT * FROM geofencevisit WHERE geofencevisit.exit IS NULL AND venueId IS ? ORDER BY enter DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL, and with IS this selects rows whose venueId is null
    // instead of none.
    if (venueId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, venueId);
    }
    // This read is synchronous, so it blocks the calling thread for the whole query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGeofenceVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceVisitId");
      final int _cursorIndexOfEnter = CursorUtil.getColumnIndexOrThrow(_cursor, "enter");
      final int _cursorIndexOfDwell = CursorUtil.getColumnIndexOrThrow(_cursor, "dwell");
      final int _cursorIndexOfExit = CursorUtil.getColumnIndexOrThrow(_cursor, "exit");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
      final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
      final int _cursorIndexOfGeofenceName = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceName");
      final int _cursorIndexOfCategoryImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryImageUrl");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final GeofenceVisit _result;
      // moveToFirst is false when no open visit matches; the method then returns null and never
      // throws.
      if(_cursor.moveToFirst()) {
        final String _tmpGeofenceVisitId;
        if (_cursor.isNull(_cursorIndexOfGeofenceVisitId)) {
          _tmpGeofenceVisitId = null;
        } else {
          _tmpGeofenceVisitId = _cursor.getString(_cursorIndexOfGeofenceVisitId);
        }
        final long _tmpEnter;
        _tmpEnter = _cursor.getLong(_cursorIndexOfEnter);
        final Long _tmpDwell;
        if (_cursor.isNull(_cursorIndexOfDwell)) {
          _tmpDwell = null;
        } else {
          _tmpDwell = _cursor.getLong(_cursorIndexOfDwell);
        }
        final Long _tmpExit;
        if (_cursor.isNull(_cursorIndexOfExit)) {
          _tmpExit = null;
        } else {
          _tmpExit = _cursor.getLong(_cursorIndexOfExit);
        }
        final String _tmpGeofenceId;
        if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
          _tmpGeofenceId = null;
        } else {
          _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
        }
        final String _tmpVenueId;
        if (_cursor.isNull(_cursorIndexOfVenueId)) {
          _tmpVenueId = null;
        } else {
          _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
        }
        final String _tmpGeofenceName;
        if (_cursor.isNull(_cursorIndexOfGeofenceName)) {
          _tmpGeofenceName = null;
        } else {
          _tmpGeofenceName = _cursor.getString(_cursorIndexOfGeofenceName);
        }
        final String _tmpCategoryImageUrl;
        if (_cursor.isNull(_cursorIndexOfCategoryImageUrl)) {
          _tmpCategoryImageUrl = null;
        } else {
          _tmpCategoryImageUrl = _cursor.getString(_cursorIndexOfCategoryImageUrl);
        }
        final Double _tmpRadius;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmpRadius = null;
        } else {
          _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        }
        _result = new GeofenceVisit(_tmpGeofenceVisitId,_tmpEnter,_tmpDwell,_tmpExit,_tmpGeofenceId,_tmpVenueId,_tmpGeofenceName,_tmpCategoryImageUrl,_tmpRadius);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool right after use, because this one-shot query, unlike
      // the Flowable reads, is never run again.
      _statement.release();
    }
  }

  @Override
  public GeofenceVisit findGeofenceVisitByGeofenceId(String geofenceId) {
    // Works like findGeofenceVisitById but filters on geofenceId: it returns the most recently
    // entered visit with no exit for that geofence, or null, and a null argument matches rows
    // whose geofenceId is NULL.
    final String _sql = "SELECT * FROM geofencevisit WHERE geofencevisit.exit IS NULL AND geofenceId IS ? ORDER BY enter DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (geofenceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, geofenceId);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs at once on the caller's thread, after the assertion above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGeofenceVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceVisitId");
      final int _cursorIndexOfEnter = CursorUtil.getColumnIndexOrThrow(_cursor, "enter");
      final int _cursorIndexOfDwell = CursorUtil.getColumnIndexOrThrow(_cursor, "dwell");
      final int _cursorIndexOfExit = CursorUtil.getColumnIndexOrThrow(_cursor, "exit");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
      final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
      final int _cursorIndexOfGeofenceName = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceName");
      final int _cursorIndexOfCategoryImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryImageUrl");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final GeofenceVisit _result;
      // At most one row can come back because of LIMIT 1, so only the first position is read.
      if(_cursor.moveToFirst()) {
        final String _tmpGeofenceVisitId;
        if (_cursor.isNull(_cursorIndexOfGeofenceVisitId)) {
          _tmpGeofenceVisitId = null;
        } else {
          _tmpGeofenceVisitId = _cursor.getString(_cursorIndexOfGeofenceVisitId);
        }
        final long _tmpEnter;
        _tmpEnter = _cursor.getLong(_cursorIndexOfEnter);
        final Long _tmpDwell;
        if (_cursor.isNull(_cursorIndexOfDwell)) {
          _tmpDwell = null;
        } else {
          _tmpDwell = _cursor.getLong(_cursorIndexOfDwell);
        }
        final Long _tmpExit;
        if (_cursor.isNull(_cursorIndexOfExit)) {
          _tmpExit = null;
        } else {
          _tmpExit = _cursor.getLong(_cursorIndexOfExit);
        }
        final String _tmpGeofenceId;
        if (_cursor.isNull(_cursorIndexOfGeofenceId)) {
          _tmpGeofenceId = null;
        } else {
          _tmpGeofenceId = _cursor.getString(_cursorIndexOfGeofenceId);
        }
        final String _tmpVenueId;
        if (_cursor.isNull(_cursorIndexOfVenueId)) {
          _tmpVenueId = null;
        } else {
          _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
        }
        final String _tmpGeofenceName;
        if (_cursor.isNull(_cursorIndexOfGeofenceName)) {
          _tmpGeofenceName = null;
        } else {
          _tmpGeofenceName = _cursor.getString(_cursorIndexOfGeofenceName);
        }
        final String _tmpCategoryImageUrl;
        if (_cursor.isNull(_cursorIndexOfCategoryImageUrl)) {
          _tmpCategoryImageUrl = null;
        } else {
          _tmpCategoryImageUrl = _cursor.getString(_cursorIndexOfCategoryImageUrl);
        }
        final Double _tmpRadius;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmpRadius = null;
        } else {
          _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        }
        _result = new GeofenceVisit(_tmpGeofenceVisitId,_tmpEnter,_tmpDwell,_tmpExit,_tmpGeofenceId,_tmpVenueId,_tmpGeofenceName,_tmpCategoryImageUrl,_tmpRadius);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The release happens after the cursor is closed, in the finally block, so it also runs when
      // the mapping throws.
      _statement.release();
    }
  }

  /**
   * Every column maps straight to a string, long or double, so no type converters are needed and
   * the list is always empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
