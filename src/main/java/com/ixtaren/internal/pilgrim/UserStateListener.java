/*
 * Gets the user state taken from a reply, along with the context and the location it applies to.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.pilgrim.UserState;

/**
 * Told the user state each server reply brings.
 */
public interface UserStateListener {
    void onUserStateChanged(Context context, UserState userState, FoursquareLocation location);
}
