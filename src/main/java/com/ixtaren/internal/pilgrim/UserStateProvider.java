package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.pilgrim.FrequentLocations;
import com.ixtaren.pilgrim.UserState;

/**
 * Keeps what the server's replies say about the user: the last user state, and the home and work
 * locations a search reply brings.
 */
public final class UserStateProvider implements ResponseInterceptor.ResponseListener {
    private static final String KEY_USER_STATE = "pilgrimsdk_user_state";

    private final Context context;

    public UserStateProvider(Context context) {
        this.context = context;
    }

    /** The user state last received, or null if none was. */
    public static LastKnownUserState getLastKnownState(Context context) {
        String json = context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).getString(KEY_USER_STATE, null);
        return json == null ? null : new LastKnownUserState(Fson.fromJson(json, UserState.class));
    }

    @Override
    public <T extends FoursquareType> void onResponse(ResponseV2<T> response) {
        T result = response.getResult();
        if (result instanceof BasePilgrimResponse && ((BasePilgrimResponse) result).getUserState() != null) {
            context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_USER_STATE, Fson.toJson(((BasePilgrimResponse) result).getUserState())).apply();
        }
        if (result instanceof PilgrimSearch && ((PilgrimSearch) result).getHomeLocations() != null) {
            FrequentLocations.save(context, ((PilgrimSearch) result).getHomeLocations(), ((PilgrimSearch) result).getWorkLocations());
        }
    }
}
