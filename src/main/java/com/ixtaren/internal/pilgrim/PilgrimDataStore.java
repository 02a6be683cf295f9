/*
 * Implementers hand back their database provider. PilgrimManager returns the single one it creates
 * at construction.
 */
package com.ixtaren.internal.pilgrim;

import app.data.db.DatabaseProvider;

/**
 * Where the SDK keeps what it collected, for its reports; the services container is one.
 */
public interface PilgrimDataStore {
    DatabaseProvider getDatabase();
}
