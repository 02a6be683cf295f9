/*
 * Keeps the home and work location lists as JSON strings in the SDK's shared preferences and reads
 * them back. save writes both keys in one edit. A key that was never written reads as a new empty
 * list. hasHomeOrWork parses both stored lists again on every call.
 */
package com.ixtaren.pilgrim;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the SDK has learned the user frequents: home and work, as the server's search
 * replies tell them.
 */
public final class FrequentLocations {
    private static final String KEY_HOME = "pilgrimsdk_home_locations";
    private static final String KEY_WORK = "pilgrimsdk_work_locations";

    private FrequentLocations() {
    }

    public static List<FoursquareLocation> getHomeLocations(Context context) {
        return read(context, KEY_HOME);
    }

    public static List<FoursquareLocation> getWorkLocations(Context context) {
        return read(context, KEY_WORK);
    }

    /** Keeps the home and work locations; a null list is kept as empty. */
    public static void save(Context context, List<FoursquareLocation> home, List<FoursquareLocation> work) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after save sees the new lists.
        context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_HOME, Fson.toJson(home == null ? new ArrayList<>() : home))
                .putString(KEY_WORK, Fson.toJson(work == null ? new ArrayList<>() : work))
                .apply();
    }

    private static List<FoursquareLocation> read(Context context, String key) {
        String json = context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).getString(key, null);
        // The anonymous TypeToken subclass keeps the list's element type at runtime, so Gson-style
        // parsing builds locations rather than generic maps.
        return json == null ? new ArrayList<>() : Fson.fromJson(json, new TypeToken<List<FoursquareLocation>>() { });
    }

    /** True when a home or a work location is known. */
    public static boolean hasHomeOrWork(Context context) {
        // The home check runs first, and the work list is parsed only when no home location is
        // stored.
        return !getHomeLocations(context).isEmpty() || !getWorkLocations(context).isEmpty();
    }
}
