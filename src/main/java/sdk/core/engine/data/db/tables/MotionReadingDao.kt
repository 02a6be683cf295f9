/*
 * Writes activity readings to the motion_readings table, one row per reading holding its time and
 * its name.
 */
package sdk.core.engine.data.db.tables

import android.database.sqlite.SQLiteDatabase
import com.ixtaren.internal.data.db.tables.Table
import sdk.core.engine.models.ActivityReading

/** The activities the motion-state provider saw the user enter. */
class MotionReadingDao(db: SQLiteDatabase) : Table(db, "motion_readings", "motion TEXT") {
    /**
     * An empty list adds no rows.
     */
    fun insert(readings: List<ActivityReading>) = readings.forEach { add(it.timestamp, it.name) }
}
