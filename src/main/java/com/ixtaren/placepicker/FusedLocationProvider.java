/*
 * Fetches one location fix from the fused location provider as a Kotlin suspend call written out
 * by hand. getLocation wraps the caller's continuation and asks for a single balanced-power
 * update, delivered on a new handler thread. SingleLocationCallback then resumes the continuation
 * when the fix arrives.
 */
package com.ixtaren.placepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public final class FusedLocationProvider implements LocationProvider {
    private final Context context;

    public FusedLocationProvider(Context context) {
        this.context = context;
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public Object getLocation(Continuation<? super LatLng> continuation) {
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this.context);
        // setNumUpdates(1) ends the request after the first result, so the callback can resume the
        // continuation at most once.
        LocationRequest requestLocation = LocationRequest.create().setNumUpdates(1).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        HandlerThread handlerThread = new HandlerThread("location-fetcher");
        handlerThread.start();
        // Only fine location permission is checked, and the handler thread is quit before throwing
        // so it does not keep running.
        if (!this.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION")) {
            handlerThread.quit();
            throw new IllegalStateException("The app does not have location permission");
        } else {
            locationClient.requestLocationUpdates(requestLocation, new SingleLocationCallback(safeContinuation), handlerThread.getLooper());
            // Returns the location if the callback has already resumed; otherwise it returns the
            // suspended marker, which tells the caller's coroutine machinery to wait.
            Object result = safeContinuation.getOrThrow();
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                DebugProbesKt.probeCoroutineSuspended(continuation);
            }

            return result;
        }
    }

    public final boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
