/*
 * Gson type token for a list of FoursquareLocation, used to parse worker input back into
 * locations.
 */
package com.ixtaren.internal.workers.immediate;

import com.ixtaren.api.FoursquareLocation;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class LocationListTypeToken extends TypeToken<List<? extends FoursquareLocation>> {
    LocationListTypeToken() {
    }
}
