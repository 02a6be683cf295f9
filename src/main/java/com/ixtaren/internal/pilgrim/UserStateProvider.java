/*
 * Listens to every successful server reply. It stores the reply's user state as JSON in the SDK's
 * shared preferences, compares each component against the stored state and tells the app's
 * notification handler which ones differed. Search replies also refresh the saved home and work
 * locations. getLastKnownState reads the same stored JSON, so any caller can get the state without
 * this instance.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import app.wifi.SdkConfig;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.pilgrim.FrequentLocations;
import com.ixtaren.pilgrim.PilgrimSdkUserStateNotification;
import com.ixtaren.pilgrim.UserState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps what the server's replies say about the user: the last user state, and the home and work
 * locations a search reply brings. When the components of the user state change, the app's
 * notification handler is told which.
 */
public final class UserStateProvider implements ResponseInterceptor.ResponseListener {
    /**
     * Key in the shared preferences file named PilgrimPreferences.NAME. Both the reader and the
     * writer use this file, so they see the same value.
     */
    private static final String KEY_USER_STATE = "pilgrimsdk_user_state";

    private final Context context;
    private final SdkConfig sdkConfig;

    public UserStateProvider(Context context, SdkConfig sdkConfig) {
        this.context = context;
        this.sdkConfig = sdkConfig;
    }

    /** The user state last received, or null if none was. */
    public static LastKnownUserState getLastKnownState(Context context) {
        String json = context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).getString(KEY_USER_STATE, null);
        // Returns null when nothing has been stored, so callers can tell "no state yet" apart from
        // an empty state.
        return json == null ? null : new LastKnownUserState(Fson.fromJson(json, UserState.class));
    }

    @Override
    public <T extends FoursquareType> void onResponse(ResponseV2<T> response) {
        T result = response.getResult();
        // Replies without a user state are skipped entirely, so the stored state is never cleared
        // by a reply that simply left it out.
        if (result instanceof BasePilgrimResponse && ((BasePilgrimResponse) result).getUserState() != null) {
            UserState state = ((BasePilgrimResponse) result).getUserState();
            LastKnownUserState last = getLastKnownState(context);
            // With no stored state, the comparison is against an empty UserState, so the first
            // reply counts every component that differs from empty as changed.
            UserState old = last == null ? new UserState() : last.getState();
            // Saved before the handler is told, so a handler that calls getLastKnownState already
            // sees the new state.
            context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_USER_STATE, Fson.toJson(state)).apply();
            List<UserState.Component> changed = new ArrayList<>();
            // Compares each component by Objects.equals, so null against null is no change. If
            // only one component's value differs, the list holds just that component.
            for (UserState.Component component : UserState.Component.values()) {
                if (!Objects.equals(component.of(old), component.of(state))) {
                    changed.add(component);
                }
            }
            // Stays silent when nothing changed or when no handler is configured. The new state
            // has been saved either way.
            if (!changed.isEmpty() && sdkConfig != null && sdkConfig.getNotificationHandler() != null) {
                sdkConfig.getNotificationHandler().handleUserStateChange(context, new PilgrimSdkUserStateNotification(changed));
            }
        }
        // Only the home list is checked. The work list is passed on as it is, even when null.
        if (result instanceof PilgrimSearch && ((PilgrimSearch) result).getHomeLocations() != null) {
            FrequentLocations.save(context, ((PilgrimSearch) result).getHomeLocations(), ((PilgrimSearch) result).getWorkLocations());
        }
    }
}
