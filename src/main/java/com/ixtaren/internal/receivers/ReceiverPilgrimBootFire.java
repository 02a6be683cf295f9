/*
 * Turns the broadcast into a call to start or stop the engine's location updates.
 */
package com.ixtaren.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtaren.internal.pilgrim.PilgrimEngine;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;

/**
 * At boot, and when the SDK is started or stopped (EXTRA_REGISTER), registers the location updates
 * while visit detection is on and removes them otherwise. That blocks, so it runs on a thread of
 * its own.
 */
public final class ReceiverPilgrimBootFire extends BroadcastReceiver {
    public static final String EXTRA_REGISTER = "PilgrimBootService.EXTRA_REGISTER";

    @Override
    public void onReceive(Context context, Intent intent) {
        PilgrimEngine engine = PilgrimEngine.getInstance();
        if (engine == null) {
            return;
        }
        // A missing extra counts as true, so boot and a plain broadcast, such as the foreground
        // service's, register whenever visit detection is enabled.
        boolean register = intent.getBooleanExtra(EXTRA_REGISTER, true) && PilgrimPreferences.init(context).isRadarEnabled();
        // goAsync keeps the broadcast alive past onReceive, and the thread calls finish when it is
        // done. Without it, the process could be killed in the middle of registering.
        PendingResult pending = goAsync();
        new Thread(() -> {
            if (register) {
                engine.start(context);
            } else {
                engine.stop(context);
            }
            pending.finish();
        }, "pilgrimsdk-register").start();
    }
}
