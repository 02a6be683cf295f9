/*
 * Keeps the SDK's SQLite file and hands out one object per table class, each built by reflection
 * around the shared writable database and then cached. clear() and table() both synchronize on
 * this provider, so emptying tables and first-time table creation never overlap. clear() deletes
 * rows only, so cached table objects stay usable afterwards.
 */
package app.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import sdk.internal.core.data.store.StateStore;

/**
 * The SDK's own SQLite database, pilgrimsdk.db. Each table (a class of
 * com.ixtaren.internal.data.db.tables) is made the first time it is asked for.
 */
public final class DatabaseProvider extends SQLiteOpenHelper implements StateStore {
    /**
     * Table objects by class, filled lazily by table() and never emptied, so each class gets one
     * instance for the provider's life.
     */
    private final Map<Class<?>, Object> tables = new HashMap<>();

    public DatabaseProvider(Context context) {
        // Version 1 with empty onCreate and onUpgrade, so the helper itself creates no schema.
        super(context, "pilgrimsdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Empties every table of the database. */
    public synchronized void clear() {
        SQLiteDatabase db = getWritableDatabase();
        // Lists only user tables: names starting with sqlite and Android's android_metadata are
        // skipped, so just the SDK's own rows are removed.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?",
                new String[] {"table", "sqlite%", "android_metadata"})) {
            while (cursor.moveToNext()) {
                db.execSQL("DELETE FROM " + cursor.getString(0));
            }
        }
    }

    public synchronized <T> T table(Class<T> type) {
        Object table = tables.get(type);
        if (table == null) {
            try {
                // The class needs a public constructor taking a SQLiteDatabase; any reflective
                // failure, including an exception thrown inside that constructor, becomes
                // IllegalArgumentException and nothing is cached.
                table = type.getConstructor(SQLiteDatabase.class).newInstance(getWritableDatabase());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " is not a table", e);
            }
            tables.put(type, table);
        }
        return type.cast(table);
    }

    @Override
    public <T> T getTable(Class<T> type) {
        return table(type);
    }
}
