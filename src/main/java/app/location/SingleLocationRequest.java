/*
 * Function2 that registers the single-update request with the fused client. requestLocation wraps
 * the future in a FutureLocationCallback, puts that callback in the holder shared with
 * LocationCleanUp, and registers it on the given looper. If registration is canceled or fails, a
 * listener logs the event and cancels the future. invoke casts its two untyped arguments and
 * forwards them.
 */
package app.location;

import android.os.Looper;

import app.tasks.TaskUtils;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.util.ResultFuture;
import com.ixtaren.pilgrim.LogLevel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.j_2;
import com.google.android.gms.tasks.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class SingleLocationRequest
extends Lambda
implements Function2 {
    final Ref.ObjectRef<BaseLocationProvider.FutureLocationCallback> callbackHolder;
    final FusedLocationProvider provider;
    final LocationRequest request;

    /**
     * Logs at DEBUG and cancels the future with the interrupt flag set.
     */
    private static final void onCanceled(FusedLocationProvider fusedLocationProvider, ResultFuture future) {
        fusedLocationProvider.getLogger().logMessage(LogLevel.DEBUG, "Cancelled fetching single location");
        future.cancel(true);
    }

    /**
     * Logs at ERROR with the exception attached, then cancels the future the same way as
     * onCanceled.
     */
    private static final void onFailure(FusedLocationProvider fusedLocationProvider, ResultFuture future, Exception exception) {
        fusedLocationProvider.getLogger().logWithError(LogLevel.ERROR, "Exception fetching single location", exception);
        future.cancel(true);
    }

    public final void requestLocation(ResultFuture<kotlin.q<FoursquareLocation>> future, Looper looper) {
        // Stored before registration, so LocationCleanUp finds a callback to remove even when the
        // registration task fails or is canceled.
        this.callbackHolder.element = new BaseLocationProvider.FutureLocationCallback(future);
        FusedLocationProviderClient fusedClient = FusedLocationProvider.getFusedClient(this.provider);
        LocationRequest locationRequest = this.request;
        Object callback = this.callbackHolder.element;
        Task requestTask = fusedClient.requestLocationUpdates(locationRequest, (j_2)callback, looper);
        FusedLocationProvider fusedLocationProvider = this.provider;
        // Both listeners are attached to the registration task, and the task returned by the chain
        // is the one passed to TaskUtils.await.
        Task listenedTask = requestTask.addOnCanceledListener(() -> onCanceled(fusedLocationProvider, future)).addOnFailureListener(exception -> onFailure(fusedLocationProvider, future, exception));
        TaskUtils.await(listenedTask);
    }

    @Override
    public Object invoke(Object future, Object looper) {
        // The first argument must be the future and the second the looper, matching the call in
        // FusedLocationProvider.
        this.requestLocation((ResultFuture<kotlin.q<FoursquareLocation>>)future, (Looper)looper);
        return Unit.INSTANCE;
    }

    SingleLocationRequest(Ref.ObjectRef<BaseLocationProvider.FutureLocationCallback> callbackHolder, FusedLocationProvider provider, LocationRequest locationRequest) {
        // Arity 2 matches Function2.
        super(2);
        this.callbackHolder = callbackHolder;
        this.provider = provider;
        this.request = locationRequest;
    }
}
