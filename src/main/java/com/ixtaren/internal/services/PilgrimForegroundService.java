/*
 * start() saves a callback in a static field and starts the service with the app's notification as
 * an extra. onStartCommand promotes the service to the foreground, has ReceiverPilgrimBootFire
 * re-register location updates, and then runs the callback once. onDestroy sends the same
 * broadcast again, so the updates are registered once more after the service has gone.
 */
package com.ixtaren.internal.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire;

/**
 * Live mode (PilgrimSdk.enableForeground): runs in the foreground with the app's notification. On
 * start and on stop it has the location updates registered again, so they come at the faster rate
 * while it runs and at the normal one after.
 */
public final class PilgrimForegroundService extends Service {
    private static final String EXTRA_NOTIFICATION = "pilgrimsdk_foreground_notification";
    /**
     * Fixed id, so a new start replaces this service's notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = 2001;

    /** Run once the service is in the foreground. */
    private static Runnable onStarted;

    public static void start(Context context, Notification notification, Runnable onStarted) {
        // Static, so the callback reaches onStartCommand, which has no other way to get it. A
        // second start before the first runs replaces it.
        PilgrimForegroundService.onStarted = onStarted;
        ContextCompat.startForegroundService(context,
                new Intent(context, PilgrimForegroundService.class).putExtra(EXTRA_NOTIFICATION, notification));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
        // From Android Q onward, the foreground type is declared as location, so the service may
        // use location while in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // No EXTRA_REGISTER is sent, so the receiver registers if visit detection is enabled.
        sendBroadcast(new Intent(this, ReceiverPilgrimBootFire.class));
        Runnable callback = onStarted;
        // Cleared before running, so a later start command without a new start() call does not run
        // it again.
        onStarted = null;
        if (callback != null) {
            callback.run();
        }
        // The system does not recreate the service after killing it. Only start() brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        sendBroadcast(new Intent(this, ReceiverPilgrimBootFire.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
