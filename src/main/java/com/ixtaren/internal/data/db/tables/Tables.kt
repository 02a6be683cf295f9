/*
 * Wraps each table of the SDK's SQLite database in a class whose construction creates the table if
 * needed. Every table starts with a time column in epoch milliseconds, which orders reads and
 * bounds deletes and counts. Subclasses write through add, which binds one value per column, and
 * read through rows, which maps each cursor row in time order. Lists and objects go in as JSON
 * text through Fson and are parsed back on read, and GeofenceEventTable prunes its rows against
 * the ids kept in GeofenceTable.
 */
package com.ixtaren.internal.data.db.tables

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import app.wifi.MotionEventRecord
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.google.gson.reflect.TypeToken
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.api.types.Trail
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.util.ThrottleUtils
import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit
import sdk.location.base.model.GeofenceEventRecord
import java.util.concurrent.TimeUnit

/**
 * A table of the SDK's database (app.data.db.DatabaseProvider): a time column in epoch
 * milliseconds, then [columns]. It is made when missing.
 */
abstract class Table(private val db: SQLiteDatabase, private val name: String, columns: String) {
    /**
     * Runs on every construction; IF NOT EXISTS keeps an existing table and its rows, so a changed
     * column list does not alter a table that is already there.
     */
    init {
        db.execSQL("CREATE TABLE IF NOT EXISTS $name (time INTEGER, $columns)")
    }

    /**
     * Values go in column order, time first, one per column, since the placeholder count follows
     * the value count: RawLocationTable passes ten values for time plus its nine columns. A count
     * that does not match makes the insert fail.
     */
    protected fun add(vararg values: Any?) =
        db.execSQL("INSERT INTO $name VALUES (" + values.joinToString(",") { "?" } + ")", values)

    /** The rows' [columns] in time order, each read by [read]. */
    protected fun <T> rows(columns: String, read: (Cursor) -> T): List<T> =
        db.rawQuery("SELECT $columns FROM $name ORDER BY time", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }

    /**
     * The bound is strict: a row stamped exactly at time stays, and countSince, which uses >=,
     * still counts it.
     */
    fun deleteOlderThan(time: Long) = db.execSQL("DELETE FROM $name WHERE time < ?", arrayOf(time))

    fun countSince(time: Long): Int = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM $name WHERE time >= ?", arrayOf(time.toString())).toInt()

    fun clear() = db.execSQL("DELETE FROM $name")
}

/** The locations the SDK received since the trail was last cleared, with what it made of it. */
class RawLocationTable(db: SQLiteDatabase) :
    Table(db, "raw_locations", "lat REAL, lng REAL, accuracy REAL, wifi TEXT, trigger TEXT, motion TEXT, evaluated INTEGER, source TEXT, auth TEXT") {
    /**
     * Stamped with the fix time, not the insert time; wifi and motion become JSON text, and a null
     * one stays NULL.
     */
    fun insert(
        location: FoursquareLocation,
        wifi: List<String>?,
        trigger: String?,
        motion: GoogleMotionReading?,
        evaluated: Boolean,
        source: BackgroundWakeupSource,
        authorization: LocationAuthorization,
    ) = add(location.time, location.lat, location.lng, location.accuracy, wifi?.let(Fson::toJson), trigger,
        motion?.let(Fson::toJson), evaluated, source, authorization)

    /** The locations taken at or after [time], oldest first, as points of a trail. */
    fun getSince(time: Long): List<Trail.Point> = rows("lat, lng, accuracy, time, trigger, wifi") {
        // Every row is read and mapped, then the time filter runs in memory; the wifi JSON is
        // parsed through a TypeToken so the list's element type is kept, and a NULL stays null.
        Trail.Point(it.getDouble(0), it.getDouble(1), it.getFloat(2), it.getLong(3), it.getString(4),
            it.getString(5)?.let { wifi -> Fson.fromJson(wifi, object : TypeToken<List<String>>() {}) })
    }.filter { it.time >= time }
}

/** Samples of where the user was, the time being when each was taken. */
class RegionLocationsTable(db: SQLiteDatabase) : Table(db, "region_locations", "lat REAL, lng REAL") {
    /**
     * Stamped with the current clock rather than the fix time, so lastInsertTime tells when
     * sampling last ran.
     */
    fun insert(location: FoursquareLocation) = add(System.currentTimeMillis(), location.lat, location.lng)

    /** When the last sample was taken, or 0. */
    fun lastInsertTime(): Long = rows("MAX(time)") { it.getLong(0) }.first()

    /**
     * Rebuilds each location from coordinates and sample time alone; nothing else of it is stored.
     */
    fun getAll(): List<FoursquareLocation> = rows("lat, lng, time") { FoursquareLocation(it.getDouble(0), it.getDouble(1)).time(it.getLong(2)) }
}

class MotionEventsTable(db: SQLiteDatabase) : Table(db, "motion_events", "motion TEXT") {
    /**
     * One row per event, stamped with the event's own timestamp and holding its motion type name.
     */
    fun insertAll(events: List<MotionEventRecord>) = events.forEach { add(it.timestamp, it.motionTypeName) }
}

/** States waiting to be reported; they are kept for a day. */
class PendingStateTable(db: SQLiteDatabase) : Table(db, "pending_states", "state TEXT") {
    /**
     * Cuts at 24 hours before now; the strict bound of deleteOlderThan keeps a row exactly a day
     * old.
     */
    fun cleanUp(context: Context, preferences: PilgrimPreferences) =
        deleteOlderThan(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
}

/** Every location the SDK received, kept for a day for the daily report. */
class DailyRecordsTable(db: SQLiteDatabase) : Table(db, "daily_records", "record TEXT") {
    fun insert(location: FoursquareLocation) = add(location.time, Fson.toJson(location))
}

class DailyEventsTable(db: SQLiteDatabase) : Table(db, "daily_events", "event TEXT")

/** Departures the server could not be told of, to send with the next trail. */
class VisitTable(db: SQLiteDatabase) : Table(db, "visits", "visit TEXT, location TEXT") {
    /**
     * Stamped with the location's fix time; the visit and the location are stored as separate JSON
     * texts.
     */
    fun insert(visit: Visit, location: FoursquareLocation) = add(location.time, Fson.toJson(visit), Fson.toJson(location))
}

/**
 * The SDK's log, when logs are kept; location log entries are kept without a level (read as ALL), with
 * their motion, trigger and location.
 */
class DebugLogTable(db: SQLiteDatabase) :
    Table(db, "debug_logs", "level TEXT, text TEXT, motion TEXT, trigger TEXT, location TEXT") {
    /**
     * getLogs reads the level back with valueOf, so it must be stored as the constant's name;
     * motion, trigger and location stay NULL.
     */
    fun addLog(level: LogLevel, text: String) = add(System.currentTimeMillis(), level, text, null, null, null)

    /**
     * A NULL level marks a location entry; its location is logged only when the time is positive,
     * so an unset one with time 0 leaves the column NULL.
     */
    fun addEntry(entry: PilgrimLogEntry) = add(System.currentTimeMillis(), null, entry.toString(), entry.motion,
        entry.trigger, entry.location.takeIf { it.time > 0 }?.let(ThrottleUtils::toLogString))

    /**
     * A NULL level reads as ALL; stored text that is no LogLevel constant makes valueOf throw.
     */
    fun getLogs(): List<DebugLogItem> = rows("time, level, text, motion, trigger, location") {
        DebugLogItem(it.getLong(0), it.getString(1)?.let(LogLevel::valueOf) ?: LogLevel.ALL, it.getString(2),
            it.getString(3), it.getString(4), it.getString(5))
    }
}

class GeofenceTable(db: SQLiteDatabase) : Table(db, "geofences", "geofence TEXT") {
    fun getGeofences(): List<Geofence> = rows("geofence") { Fson.fromJson(it.getString(0), Geofence::class.java) }

    /**
     * Appends one JSON row per geofence, stamped with the insert time; rows already there stay
     * until clear or deleteOlderThan removes them.
     */
    fun insertAll(geofences: List<Geofence>) = geofences.forEach { add(System.currentTimeMillis(), Fson.toJson(it)) }
}

/** The last event of each geofence, kept while the geofence is stored. */
class GeofenceEventTable(private val db: SQLiteDatabase) : Table(db, "geofence_events", "id TEXT, venue_id TEXT, event TEXT") {
    /** The geofence's events, newest first. */
    fun getEvents(id: String, venueId: String?): List<GeofenceEventRecord> =
        db.rawQuery(
            "SELECT event FROM geofence_events WHERE id = ? AND IFNULL(venue_id, '') = ? ORDER BY time DESC", arrayOf(id, venueId ?: "")
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) Fson.fromJson(cursor.getString(0), GeofenceEventRecord::class.java) else null }.toList()
        }

    /**
     * IFNULL turns a NULL venue_id into an empty string and a null venueId is bound as one too, so
     * null matches rows stored without a venue; getEvents matches the same way.
     */
    fun deleteEvents(id: String, venueId: String?) =
        db.execSQL("DELETE FROM geofence_events WHERE id = ? AND IFNULL(venue_id, '') = ?", arrayOf(id, venueId ?: ""))

    /**
     * Stamped with the event's timestamp; id and venue id get their own columns for the lookups,
     * and the whole record is kept as JSON.
     */
    fun insert(record: GeofenceEventRecord) = add(record.timestamp, record.id, record.venueId, Fson.toJson(record))

    /** Drops the events of geofences no longer stored. */
    fun pruneStale() {
        val ids = GeofenceTable(db).getGeofences().map { it.id }
        // One placeholder per stored id, so the ids bind as arguments; every event whose id is not
        // among them is deleted.
        db.execSQL("DELETE FROM geofence_events WHERE id NOT IN (" + ids.joinToString(",") { "?" } + ")", ids.toTypedArray())
    }
}
