/*
 * Returns a new empty array on each call, so the Room builder receives no migration steps.
 */
package com.ixtaren.pilgrimdemo.database;

import androidx.room.migration.Migration;

/**
 * Migrations handed to the Room builder. The schema is created at version 19 and no older
 * version is known, so there are none.
 */
public final class DatabaseMigrations {
    private DatabaseMigrations() {
    }

    public static Migration[] migrations() {
        return new Migration[0];
    }
}
