/*
 * Function0 run in the finally block of FusedLocationProvider.getCurrentLocation. It unregisters
 * the callback that SingleLocationRequest stored in the shared holder and passes the removal task
 * to TaskUtils.await.
 */
package app.location;

import app.tasks.TaskUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.j_2;
import com.google.android.gms.tasks.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class LocationCleanUp
extends Lambda
implements Function0 {
    final Ref.ObjectRef<BaseLocationProvider.FutureLocationCallback> callbackHolder;
    final FusedLocationProvider provider;

    @Override
    public Object invoke() {
        // The holder is empty when no request was made, so there is nothing to remove and only
        // Unit is returned.
        if (this.callbackHolder.element != null) {
            FusedLocationProviderClient fusedClient = FusedLocationProvider.getFusedClient(this.provider);
            Object callback = this.callbackHolder.element;
            Task<Void> removeTask = fusedClient.removeLocationUpdates((j_2)callback);
            TaskUtils.await(removeTask);
        }
        return Unit.INSTANCE;
    }

    LocationCleanUp(Ref.ObjectRef<BaseLocationProvider.FutureLocationCallback> callbackHolder, FusedLocationProvider provider) {
        // Arity 0 matches Function0.
        super(0);
        this.callbackHolder = callbackHolder;
        this.provider = provider;
    }
}
