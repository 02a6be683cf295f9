/*
 * Turns the app's granted location permissions into an authorization level, and reads the device's
 * last known location through the fused provider. getDefault and hasLocationPermission both rest
 * on hasPermission, which checks one runtime permission against the app's grant. fetchLocation
 * wraps the blocking lookup in a Result. Every failure, including a location that is not known
 * yet, is logged and returned as an Err instead of being thrown.
 */
package com.ixtaren.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.error.FailureException;
import app.logging.Logger;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;
import com.ixtaren.internal.api.types.LocationAuthorization;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.Result;

import java.util.Collections;

/**
 * What the app's permissions allow the SDK to do with the location.
 */
public final class LocationAuth {
    private LocationAuth() {
    }

    /**
     * ALWAYS with fine or coarse location and, from Android 10, background location;
     * WHEN_IN_USE with fine or coarse location alone; DENIED otherwise.
     */
    public static LocationAuthorization getDefault(Context context) {
        boolean location = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!location) {
            return LocationAuthorization.DENIED;
        }
        // Below Android 10 there is no separate background permission, so foreground location
        // alone counts as ALWAYS. For example, coarse location alone gives ALWAYS on Android 9,
        // but WHEN_IN_USE on Android 12 without the background permission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                ? LocationAuthorization.ALWAYS : LocationAuthorization.WHEN_IN_USE;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True with fine or coarse location permission. */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's last location, as a result of one; blocks, so it must not run on the main thread. */
    public static Result<LocationResult, Exception> fetchLocation(Context context, FusedLocationProviderClient client,
            ConfigUpdater settings, Logger logger) {
        try {
            // Tasks.await blocks until the task ends. It throws when the task fails or when it is
            // called on the main thread, and both cases land in the catch below.
            Location location = Tasks.await(client.getLastLocation());
            if (location == null) {
                // A null last location is raised as an exception, so the single catch logs it and
                // wraps it like any other failure.
                throw new FailureException("No location is known yet");
            }
            return new Result.Ok<>(LocationResult.create(Collections.singletonList(location)));
        } catch (Exception e) {
            logger.logWithError(LogLevel.ERROR, "Fetching the location failed", e);
            return new Result.Err<>(e);
        }
    }
}
