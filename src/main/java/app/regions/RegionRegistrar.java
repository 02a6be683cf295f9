/*
 * prepare() thins location samples into region centers, and register() stores those centers as
 * JSON in the SDK preferences, replacing whatever list was there.
 */
package app.regions;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;
import com.ixtaren.internal.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the places the user was sampled at into the regions the SDK keeps for them.
 */
public final class RegionRegistrar {
    /** Samples closer than this in meters to a kept one belong to its region. */
    private static final double REGION_METERS = 200;

    private RegionRegistrar() {
    }

    /** One sample for each region: each sample not within REGION_METERS of an earlier kept one. */
    public static List<FoursquareLocation> prepare(List<FoursquareLocation> samples) {
        // Greedy and order-dependent: the first sample is always kept, and each later one is
        // compared only with samples already kept. E.g. B at 150 m from A is dropped, while C at
        // 250 m from A is kept even if it lies 120 m from the dropped B. An empty input gives an
        // empty list.
        List<FoursquareLocation> regions = new ArrayList<>();
        for (FoursquareLocation sample : samples) {
            boolean near = false;
            for (FoursquareLocation region : regions) {
                // The test is strict, so a sample exactly 200 m from every kept one starts a new
                // region.
                near |= GeoUtils.distance(sample.getLat(), sample.getLng(), region.getLat(), region.getLng()) < REGION_METERS;
            }
            if (!near) {
                regions.add(sample);
            }
        }
        return regions;
    }

    /** Keeps the regions in the SDK's preferences, in place of the last ones. */
    public static void register(Context context, List<FoursquareLocation> regions) {
        PilgrimPreferences.init(context).getSharedPreferences().edit().putString("pilgrimsdk_regions", Fson.toJson(regions)).apply();
    }
}
