/*
 * Stores and reads PilgrimVisit rows through Room. insert binds the eighteen columns, in
 * column-list order, into an INSERT OR REPLACE. save binds the same eighteen and then the arrival
 * again as the WHERE key of an UPDATE, so a row is found by its arrival time. Each write runs in
 * its own transaction. getAllVisits returns a Flowable that runs the SELECT, maps each row back
 * through the same Converters, and runs it again whenever the PilgrimVisit table is written.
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

import com.ixtaren.api.types.Category;
import com.ixtaren.api.types.Photo;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.UserState;
import com.ixtaren.pilgrimdemo.model.OtherVenue;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Maps PilgrimVisit objects to rows of the PilgrimVisit table and back. The enum, JSON and
 * string-list columns go through Converters.
 */
@SuppressWarnings("unchecked")
public final class PilgrimVisitDaoImpl implements PilgrimVisitDao {
  /**
   * The database that every adapter and query here runs against; writes go through its
   * transactions.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement from createQuery and binds each visit into it.
   */
  private final EntityInsertionAdapter<PilgrimVisit> __insertionAdapterOfPilgrimVisit;

  /**
   * One Converters instance is shared by both write adapters and the read callable, so writing and
   * reading use the same mappings.
   */
  private final Converters __converters = new Converters();

  /**
   * Holds the UPDATE statement, which matches a visit on arrival alone.
   */
  private final EntityDeletionOrUpdateAdapter<PilgrimVisit> __updateAdapterOfPilgrimVisit;

  public PilgrimVisitDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPilgrimVisit = new EntityInsertionAdapter<PilgrimVisit>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new row collides with an existing one on a unique key,
        // the old row is deleted and the new one inserted, instead of the insert failing. Storing
        // a visit a second time therefore overwrites the first row.
        return "INSERT OR REPLACE INTO `PilgrimVisit` (`pilgrimVisitId`,`venueName`,`type`,`arrival`,`departure`,`confidence`,`probability`,`latitude`,`longitude`,`accuracy`,`otherPossibleVenues`,`category`,`photo`,`supervenues`,`hasBeenConfirmedOrDenied`,`confirmationValue`,`userState`,`userStateChangedComponents`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binding indexes start at 1 and follow the column list above, from pilgrimVisitId at 1 to
      // userStateChangedComponents at 18. A new column needs an entry in the list, a placeholder
      // and a bind at the matching index.
      @Override
      public void bind(SupportSQLiteStatement statement, PilgrimVisit value) {
        // Nullable values go through bindNull so the column holds SQL NULL rather than a string.
        if (value.getPilgrimVisitId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getPilgrimVisitId());
        }
        if (value.getVenueName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getVenueName());
        }
        final String _tmp_0;
        // The enum is stored as the converter's string, and a null result is stored as NULL.
        _tmp_0 = __converters.locationTypeToString(value.getType());
        if (_tmp_0 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_0);
        }
        // Arrival and departure are primitive longs, so they are always bound; a visit still in
        // progress stores departure 0.
        statement.bindLong(4, value.getArrival());
        statement.bindLong(5, value.getDeparture());
        final String _tmp_1;
        _tmp_1 = __converters.confidenceToString(value.getConfidence());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        // The null test comes first because bindDouble takes a primitive, and unboxing a null
        // Double would throw NullPointerException.
        if (value.getProbability() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, value.getProbability());
        }
        if (value.getLatitude() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, value.getLongitude());
        }
        if (value.getAccuracy() == null) {
          statement.bindNull(10);
        } else {
          // Accuracy is written as a double and read back with getFloat, so it comes back narrowed
          // to float.
          statement.bindDouble(10, value.getAccuracy());
        }
        final String _tmp_2;
        // The other venues are saved as one JSON string in a single column, and jsonToOtherVenues
        // rebuilds them on read.
        _tmp_2 = __converters.otherVenuesToJson(value.getOtherPossibleVenues());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.categoryToJson(value.getCategory());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.photoToJson(value.getPhoto());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        final String _tmp_5;
        // The supervenue list is joined into one string, and splitStrings undoes the join when
        // reading.
        _tmp_5 = __converters.joinStrings(value.getSupervenues());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_5);
        }
        final int _tmp_6;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp_6 = value.getHasBeenConfirmedOrDenied() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getConfirmationValue() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        final String _tmp_8;
        // The whole UserState goes into one JSON column.
        _tmp_8 = __converters.userStateToJson(value.getUserState());
        if (_tmp_8 == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmp_8);
        }
        if (value.getUserStateChangedComponents() == null) {
          statement.bindNull(18);
        } else {
          // This value is already a string, so it is bound with no converter.
          statement.bindString(18, value.getUserStateChangedComponents());
        }
      }
    };
    // Binds the same eighteen values as the insert, then the arrival once more for the WHERE
    // clause. Because the row is found by arrival, a visit whose arrival changes before save no
    // longer reaches its old row.
    this.__updateAdapterOfPilgrimVisit = new EntityDeletionOrUpdateAdapter<PilgrimVisit>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation stops this statement and undoes its changes.
        // Arrival is both set and matched: for a row stored with arrival 1000 and departure 0,
        // saving the visit with departure 5000 sets departure to 5000 on that row.
        return "UPDATE OR ABORT `PilgrimVisit` SET `pilgrimVisitId` = ?,`venueName` = ?,`type` = ?,`arrival` = ?,`departure` = ?,`confidence` = ?,`probability` = ?,`latitude` = ?,`longitude` = ?,`accuracy` = ?,`otherPossibleVenues` = ?,`category` = ?,`photo` = ?,`supervenues` = ?,`hasBeenConfirmedOrDenied` = ?,`confirmationValue` = ?,`userState` = ?,`userStateChangedComponents` = ? WHERE `arrival` = ?";
      }

      // Must keep the insert adapter's bind order, since the two bind lists are written out
      // separately.
      @Override
      public void bind(SupportSQLiteStatement statement, PilgrimVisit value) {
        if (value.getPilgrimVisitId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getPilgrimVisitId());
        }
        if (value.getVenueName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getVenueName());
        }
        final String _tmp_0;
        _tmp_0 = __converters.locationTypeToString(value.getType());
        if (_tmp_0 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_0);
        }
        statement.bindLong(4, value.getArrival());
        statement.bindLong(5, value.getDeparture());
        final String _tmp_1;
        _tmp_1 = __converters.confidenceToString(value.getConfidence());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (value.getProbability() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, value.getProbability());
        }
        if (value.getLatitude() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, value.getLongitude());
        }
        if (value.getAccuracy() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, value.getAccuracy());
        }
        final String _tmp_2;
        _tmp_2 = __converters.otherVenuesToJson(value.getOtherPossibleVenues());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.categoryToJson(value.getCategory());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.photoToJson(value.getPhoto());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __converters.joinStrings(value.getSupervenues());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.getHasBeenConfirmedOrDenied() ? 1 : 0;
        statement.bindLong(15, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getConfirmationValue() ? 1 : 0;
        statement.bindLong(16, _tmp_7);
        final String _tmp_8;
        _tmp_8 = __converters.userStateToJson(value.getUserState());
        if (_tmp_8 == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmp_8);
        }
        if (value.getUserStateChangedComponents() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getUserStateChangedComponents());
        }
        // Key for the WHERE clause
        statement.bindLong(19, value.getArrival());
      }
    };
  }

  /**
   * Runs the single insert in its own transaction. If the insert throws, setTransactionSuccessful
   * is skipped and endTransaction rolls the write back before the exception leaves.
   */
  @Override
  public void insert(PilgrimVisit visit) {
    // A Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPilgrimVisit.insert(visit);
      // Marks success before endTransaction; without this call, endTransaction would roll back the
      // insert.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same transaction pattern as insert, for the UPDATE.
   */
  @Override
  public void save(PilgrimVisit visit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here. A visit with no row at
      // its arrival updates nothing and raises no error.
      __updateAdapterOfPilgrimVisit.handle(visit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<PilgrimVisit>> getAllVisits() {
    // Newest first: arrivals 1000, 3000 and 2000 come out as 3000, 2000, 1000.
    final String _sql = "SELECT * FROM PilgrimVisit ORDER BY arrival DESC";
    // The query has no placeholders, so it is acquired with zero arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable observes the PilgrimVisit table: each write committed there makes Room run the
    // callable again and emit the full new list.
    return RxRoom.createFlowable(__db, new String[] {"PilgrimVisit"}, new Callable<List<PilgrimVisit>>() {
      @Override
      public List<PilgrimVisit> call() {
        // A plain cursor with no copy and no cancellation signal; it is closed in the finally
        // block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the column order of
          // SELECT * does not matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfPilgrimVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "pilgrimVisitId");
          final int _cursorIndexOfVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "venueName");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfArrival = CursorUtil.getColumnIndexOrThrow(_cursor, "arrival");
          final int _cursorIndexOfDeparture = CursorUtil.getColumnIndexOrThrow(_cursor, "departure");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfProbability = CursorUtil.getColumnIndexOrThrow(_cursor, "probability");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfOtherPossibleVenues = CursorUtil.getColumnIndexOrThrow(_cursor, "otherPossibleVenues");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
          final int _cursorIndexOfSupervenues = CursorUtil.getColumnIndexOrThrow(_cursor, "supervenues");
          final int _cursorIndexOfHasBeenConfirmedOrDenied = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBeenConfirmedOrDenied");
          final int _cursorIndexOfConfirmationValue = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmationValue");
          final int _cursorIndexOfUserState = CursorUtil.getColumnIndexOrThrow(_cursor, "userState");
          final int _cursorIndexOfUserStateChangedComponents = CursorUtil.getColumnIndexOrThrow(_cursor, "userStateChangedComponents");
          // Sized to the cursor's row count so the list never grows while filling.
          final List<PilgrimVisit> _result = new ArrayList<PilgrimVisit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PilgrimVisit _item;
            final String _tmpPilgrimVisitId;
            if (_cursor.isNull(_cursorIndexOfPilgrimVisitId)) {
              _tmpPilgrimVisitId = null;
            } else {
              _tmpPilgrimVisitId = _cursor.getString(_cursorIndexOfPilgrimVisitId);
            }
            final String _tmpVenueName;
            if (_cursor.isNull(_cursorIndexOfVenueName)) {
              _tmpVenueName = null;
            } else {
              _tmpVenueName = _cursor.getString(_cursorIndexOfVenueName);
            }
            final LocationType _tmpType;
            final String _tmp_0;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_0 = null;
            } else {
              _tmp_0 = _cursor.getString(_cursorIndexOfType);
            }
            // The converter is called even when the column is NULL and then receives null; what it
            // returns in that case is up to Converters.
            _tmpType = __converters.locationTypeFromString(_tmp_0);
            final long _tmpArrival;
            // Read without a null check, matching the insert, which always binds arrival and
            // departure.
            _tmpArrival = _cursor.getLong(_cursorIndexOfArrival);
            final long _tmpDeparture;
            _tmpDeparture = _cursor.getLong(_cursorIndexOfDeparture);
            final Confidence _tmpConfidence;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfConfidence);
            }
            _tmpConfidence = __converters.confidenceFromString(_tmp_1);
            final Double _tmpProbability;
            if (_cursor.isNull(_cursorIndexOfProbability)) {
              _tmpProbability = null;
            } else {
              _tmpProbability = _cursor.getDouble(_cursorIndexOfProbability);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Float _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            }
            final List<OtherVenue> _tmpOtherPossibleVenues;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfOtherPossibleVenues)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfOtherPossibleVenues);
            }
            _tmpOtherPossibleVenues = __converters.jsonToOtherVenues(_tmp_2);
            final Category _tmpCategory;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCategory);
            }
            _tmpCategory = __converters.jsonToCategory(_tmp_3);
            final Photo _tmpPhoto;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPhoto)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfPhoto);
            }
            _tmpPhoto = __converters.jsonToPhoto(_tmp_4);
            final List<String> _tmpSupervenues;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfSupervenues)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfSupervenues);
            }
            _tmpSupervenues = __converters.splitStrings(_tmp_5);
            final boolean _tmpHasBeenConfirmedOrDenied;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasBeenConfirmedOrDenied);
            // Any nonzero value reads as true, reversing the 1 or 0 written on insert.
            _tmpHasBeenConfirmedOrDenied = _tmp_6 != 0;
            final boolean _tmpConfirmationValue;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfConfirmationValue);
            _tmpConfirmationValue = _tmp_7 != 0;
            final UserState _tmpUserState;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfUserState)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfUserState);
            }
            _tmpUserState = __converters.jsonToUserState(_tmp_8);
            final String _tmpUserStateChangedComponents;
            if (_cursor.isNull(_cursorIndexOfUserStateChangedComponents)) {
              _tmpUserStateChangedComponents = null;
            } else {
              _tmpUserStateChangedComponents = _cursor.getString(_cursorIndexOfUserStateChangedComponents);
            }
            // Arguments follow PilgrimVisit's constructor order. Swapping two of the same type,
            // such as latitude and longitude, would compile but load them reversed.
            _item = new PilgrimVisit(_tmpPilgrimVisitId,_tmpVenueName,_tmpType,_tmpArrival,_tmpDeparture,_tmpConfidence,_tmpProbability,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpOtherPossibleVenues,_tmpCategory,_tmpPhoto,_tmpSupervenues,_tmpHasBeenConfirmedOrDenied,_tmpConfirmationValue,_tmpUserState,_tmpUserStateChangedComponents);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, so a converter that throws partway through a row does not leak the
          // cursor.
          _cursor.close();
        }
      }

      // Releases the pooled query only when the callable is garbage collected, since the Flowable
      // may rerun the same statement on every table change.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Empty because Converters is created directly here rather than supplied to the database
   * builder.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
