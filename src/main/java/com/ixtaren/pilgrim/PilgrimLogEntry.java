/*
 * Describes a mutable log record that place detection fills step by step while it handles one
 * location event. The record's location, motion and trigger are then read back.
 */
package com.ixtaren.pilgrim;

import com.ixtaren.api.FoursquareLocation;

/**
 * A log entry for one location event, to which the SDK adds what it did.
 */
public interface PilgrimLogEntry {
    void addNote(String note);

    void setDidPingServer(boolean didPingServer);

    void setLocationInfo(FoursquareLocation location);

    /** The trigger ("stop", "exit" or "sample"), the speed, the motion state and the algorithm's state. */
    void setMotionStatus(String trigger, double speed, String motion, String algorithmState);

    void setBatteryLevel(int batteryLevel);

    /** The location set by setLocationInfo; time 0 when none was set. */
    FoursquareLocation getLocation();

    String getMotion();

    String getTrigger();
}
