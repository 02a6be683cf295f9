package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.api.ApiExecutor;
import com.ixtaren.internal.network.ping.PingTracker;

/**
 * Holds the SDK's services: its preferences, the request executor with its response interceptor,
 * and the ping tracker.
 */
public final class PilgrimManager {
    private static volatile PilgrimManager instance;

    private final PilgrimPreferences preferences;
    private final ResponseInterceptor responseInterceptor = new ResponseInterceptor();
    private final ApiExecutor apiExecutor = new ApiExecutor(responseInterceptor);
    private final PingTracker pingTracker = new PingTracker();

    public PilgrimManager(Context context) {
        this.preferences = PilgrimPreferences.init(context);
        pingTracker.setPreferences(preferences.getSharedPreferences());
        responseInterceptor.register(new UserStateProvider(context.getApplicationContext()));
    }

    public static PilgrimManager getInstance() {
        return instance;
    }

    public static void setInstance(PilgrimManager manager) {
        instance = manager;
    }

    public PilgrimPreferences getPreferences() {
        return preferences;
    }

    public ApiExecutor getApiExecutor() {
        return apiExecutor;
    }

    public PingTracker getPingTracker() {
        return pingTracker;
    }
}
