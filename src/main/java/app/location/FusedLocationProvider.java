/*
 * Fetches one device location through the fused location client and refuses to run on the main
 * thread. getCurrentLocation builds a low-power request for a single update and hands it to
 * SingleLocationRequest. That request stores its callback in a shared Ref holder and registers it
 * on the looper of a dedicated HandlerThread; the location is then read from a ResultFuture.
 * LocationCleanUp, run in the finally block, reads the same holder to unregister that callback
 * before the thread is quit. Callers need a background thread and the fine-location permission.
 */
package app.location;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import app.logging.Logger;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.LocationPriority;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
import com.ixtaren.internal.util.LocationAuth;
import com.ixtaren.internal.util.ResultFuture;
import com.ixtaren.pilgrim.Result;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import kotlin.jvm.internal.Ref;

public final class FusedLocationProvider
extends BaseLocationProvider {
    private final FusedLocationProviderClient fusedClient;
    private final Logger logger;

    public FusedLocationProvider(Context context, ConfigUpdater configUpdater, Logger logger) {
        super();
        this.logger = logger;
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        this.fusedClient = client;
    }

    /**
     * Static accessor that lets SingleLocationRequest and LocationCleanUp, which are separate
     * classes, reach the private client.
     */
    public static final FusedLocationProviderClient getFusedClient(FusedLocationProvider fusedLocationProvider) {
        return fusedLocationProvider.fusedClient;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    @Override
    public FoursquareLocation getCurrentLocation(Context context) {
        LocationPriority locationPriority = LocationPriority.LOW_POWER;
        // This check comes before the permission check, so a main-thread call throws even when
        // permission is granted.
        if (LocationAuth.isMainThread()) {
            throw new IllegalStateException("Cannot request location on the main thread".toString());
        }
        // setNumUpdates(1) asks the client for a single update. The LOW_POWER priority is passed
        // as its platform value.
        LocationRequest locationRequest = LocationRequest.create().setNumUpdates(1).setPriority(locationPriority.getSystemValue());
        // Starts empty. SingleLocationRequest fills it, and LocationCleanUp skips removal while it
        // is still empty.
        Ref.ObjectRef<BaseLocationProvider.FutureLocationCallback> callbackHolder = new Ref.ObjectRef<>();
        SingleLocationRequest singleLocationRequest = new SingleLocationRequest(callbackHolder, this, locationRequest);
        LocationCleanUp locationCleanUp = new LocationCleanUp(callbackHolder, this);
        if (LocationAuth.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            // Location callbacks are delivered on this thread's looper rather than on the caller's
            // thread.
            HandlerThread handlerThread = new HandlerThread("FusedLocationProvider - location handler thread");
            handlerThread.start();
            try {
                ResultFuture<kotlin.q<FoursquareLocation>> locationFuture = new ResultFuture<>();
                Looper looper = handlerThread.getLooper();
                singleLocationRequest.invoke(locationFuture, looper);
                Result result = locationFuture.getResult();
                Object location = null;
                // A result that is not ok, or whose payload is null, leaves location null, so the
                // method returns null rather than throwing.
                if (result.isOk() && result.getResult() != null) {
                    Object value = ((kotlin.q)result.getResult()).i();
                    // A failed result yields no location
                    location = kotlin.q.f(value) ? null : value;
                }
                return (FoursquareLocation)location;
            }
            finally {
                locationCleanUp.invoke();
                handlerThread.quit();
            }
        }
        throw new IllegalStateException("The app does not have location permission".toString());
    }
}
