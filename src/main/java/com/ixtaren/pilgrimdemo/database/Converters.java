/*
 * Converts column values to and from types the tables cannot hold directly. User state, venue
 * lists, categories and photos go through Fson as JSON. Confidence and LocationType use toString
 * and Companion.fromString, and string lists become comma-joined text. Each pair must invert the
 * other for a stored value to read back unchanged.
 */
package com.ixtaren.pilgrimdemo.database;

import com.ixtaren.api.types.Category;
import com.ixtaren.api.types.Photo;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.UserState;
import com.ixtaren.pilgrimdemo.model.OtherVenue;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class Converters {
    public final UserState jsonToUserState(String json) {
        return Fson.fromJson(json, UserState.class);
    }

    public final String userStateToJson(UserState userState) {
        return Fson.toJson(userState);
    }

    public final Confidence confidenceFromString(String value) {
        return Confidence.Companion.fromString(value);
    }

    public final String confidenceToString(Confidence confidence) {
        // Null passes through as null rather than reaching toString; locationTypeToString does the
        // same.
        if (confidence == null) {
            return null;
        }
        return confidence.toString();
    }

    public final LocationType locationTypeFromString(String value) {
        return LocationType.Companion.fromString(value);
    }

    public final String locationTypeToString(LocationType locationType) {
        if (locationType == null) {
            return null;
        }
        return locationType.toString();
    }

    // Comma-separated; prefix, postfix, limit and truncation use the defaults.
    public final String joinStrings(List<String> list) {
        if (list == null) {
            return null;
        }
        return CollectionsKt.joinToString(list, ",", "", "", -1, "...", null);
    }

    public final List<String> splitStrings(String joined) {
        if (joined == null) {
            return null;
        }
        // Splits on every comma with no limit, so a list round-trips only if no element contains a
        // comma. For example, ["a,b"] joins to "a,b" and reads back as ["a","b"], and an empty
        // list joins to "", which splits back to a list holding one "".
        return StringsKt.split(joined, new String[]{","}, false, 0);
    }

    public final List<OtherVenue> jsonToOtherVenues(String json) {
        Type type = new OtherVenueListTypeToken().getType();
        return Fson.fromJson(json, type);
    }

    public final String otherVenuesToJson(List<OtherVenue> list) {
        return Fson.toJson(list);
    }

    public final Category jsonToCategory(String json) {
        return Fson.fromJson(json, Category.class);
    }

    public final String categoryToJson(Category category) {
        return Fson.toJson(category);
    }

    public final Photo jsonToPhoto(String json) {
        return Fson.fromJson(json, Photo.class);
    }

    public final String photoToJson(Photo photo) {
        return Fson.toJson(photo);
    }
}
