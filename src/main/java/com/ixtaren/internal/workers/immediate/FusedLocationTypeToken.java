/*
 * Gson type token for a list of FoursquareLocation, used when writing locations into worker input.
 */
package com.ixtaren.internal.workers.immediate;

import com.ixtaren.api.FoursquareLocation;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class FusedLocationTypeToken extends TypeToken<List<? extends FoursquareLocation>> {
    FusedLocationTypeToken() {
    }
}
