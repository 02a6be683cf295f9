package com.ixtaren.pilgrim;

/**
 * A log entry for one location event, to which the SDK adds what it did.
 */
public interface PilgrimLogEntry {
    void addNote(String note);

    void setDidPingServer(boolean didPingServer);
}
