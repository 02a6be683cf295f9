package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location provider, which cannot run here (no Play
 * services on this host). It hands on to Android's LocationManager (fed by Robolectric's
 * ShadowLocationManager in tests): the last location is the newest last-known location of the GPS
 * and network providers, and updates are LocationManager updates of those providers (the passive
 * one for PRIORITY_NO_POWER), each delivered as a LocationResult to the callback, or for the
 * PendingIntent form sent as an extra that LocationResult.hasResult/extractResult read.
 * Registrations are process-wide, keyed by callback or PendingIntent, as with Play services.
 */
public class FusedLocationProviderClient {
    private static final Map<Object, Registration> registrations = new HashMap<>();

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : providers(manager, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return register(callback, new Registration(request, callback, null, null), looper);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        return register(pendingIntent, new Registration(request, null, pendingIntent, context), Looper.getMainLooper());
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback, null);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        unregister(pendingIntent, null);
        return Tasks.forResult(null);
    }

    private Task<Void> register(Object key, Registration registration, Looper looper) {
        unregister(key, null);
        registration.key = key;
        registration.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : providers(registration.manager, registration.request.getPriority())) {
                // Asks LocationManager for updates no oftener than the fastest interval and
                // ignores the interval and max wait time, so each delivery holds one location.
                // Play services aims at the interval and may batch locations up to the max wait
                // time.
                registration.manager.requestLocationUpdates(provider, registration.request.getFastestInterval(), 0f,
                        registration, looper == null ? Looper.myLooper() : looper);
            }
        } catch (RuntimeException e) {
            registration.manager.removeUpdates(registration);
            return Tasks.forException(e);
        }
        synchronized (registrations) {
            registrations.put(key, registration);
        }
        return Tasks.forResult(null);
    }

    /** Ends the registration under key (only if it is expected, when that is given). */
    private static void unregister(Object key, Registration expected) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.get(key);
            if (registration == null || (expected != null && registration != expected)) {
                return;
            }
            registrations.remove(key);
        }
        registration.active = false;
        registration.manager.removeUpdates(registration);
    }

    private static List<String> providers(LocationManager manager, int priority) {
        // Every priority but PRIORITY_NO_POWER uses GPS and network alike here, whereas Play
        // services picks its sources by priority.
        List<String> wanted = priority == LocationRequest.PRIORITY_NO_POWER
                ? Collections.singletonList(LocationManager.PASSIVE_PROVIDER)
                : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        List<String> present = new ArrayList<>(wanted);
        present.retainAll(manager.getAllProviders());
        return present;
    }

    /** One request: a LocationManager listener that counts its updates down. */
    private static final class Registration implements LocationListener {
        final LocationRequest request;
        final LocationCallback callback;
        final PendingIntent pendingIntent;
        final Context context;
        Object key;
        LocationManager manager;
        int remaining;
        boolean active = true;

        Registration(LocationRequest request, LocationCallback callback, PendingIntent pendingIntent, Context context) {
            this.request = request;
            this.callback = callback;
            this.pendingIntent = pendingIntent;
            this.context = context;
            this.remaining = request.getNumUpdates();
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active) {
                return;
            }
            if (--remaining <= 0) {
                unregister(key, this);
            }
            LocationResult result = LocationResult.create(Collections.singletonList(location));
            if (callback != null) {
                callback.onLocationResult(result);
                return;
            }
            try {
                pendingIntent.send(context, 0, new Intent().putExtra(LocationResult.EXTRA_LOCATION_RESULT, result));
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent ends its registration, as with Play services.
                unregister(key, this);
            }
        }

        // Abstract before API 30, so written out for older devices.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
