package com.ixtaren.internal.pilgrim;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.Visit;

import java.io.UnsupportedEncodingException;

/**
 * Turns the place detection's triggers into visits: a stop starts one, an exit ends it.
 */
public interface VisitChangeHandler {
    /** @return the visit begun at the stop, or null if none could be made. */
    Visit onStop(FoursquareLocation location, PilgrimLogEntry logItem, PilgrimEngine.EngineRestartReason needEngineRestart,
            StopDetectionAlgorithm stopDetectionAlgorithm) throws UnsupportedEncodingException;

    /** @return true if the user has left the visit, false if still at it. */
    boolean onExit(Visit visit, FoursquareLocation location, String providerName, PilgrimLogEntry logItem);
}
