package com.ixtaren.internal.pilgrim;

/**
 * Where the SDK keeps what it collected, for its reports; the services container is one.
 */
public interface PilgrimDataStore {
}
