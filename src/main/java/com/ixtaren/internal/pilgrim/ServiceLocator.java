/*
 * Lists the three services the logger uses. PilgrimServices extends it.
 */
package com.ixtaren.internal.pilgrim;

import app.data.db.DatabaseProvider;

/**
 * What the SDK's logger needs: the log settings, the database it stores logs in, and the settings
 * it notes with each log entry.
 */
public interface ServiceLocator {
    SdkPreferences getSdkPreferences();

    DatabaseProvider getDatabase();

    ConfigUpdater getConfigUpdater();
}
