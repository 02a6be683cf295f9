package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.pilgrimdemo.model.OtherVenue;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Captures the generic list type so the JSON can be read back as a list of venues.
public final class OtherVenueListTypeToken extends TypeToken<ArrayList<OtherVenue>> {
    /**
     * Package-private, so only this package can create the token.
     */
    OtherVenueListTypeToken() {}
}
