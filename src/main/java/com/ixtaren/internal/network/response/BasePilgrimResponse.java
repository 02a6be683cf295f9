/*
 * Base shape of the server's replies, holding the fields that every kind of reply may carry; each
 * subclass in this package adds the fields of one request. The class only reads. Nothing here sets
 * a field, so each value keeps Java's default of null or false unless the reply filled it.
 */
package com.ixtaren.internal.network.response;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.PilgrimConfig;
import com.ixtaren.internal.api.types.NotificationConfig;
import com.ixtaren.pilgrim.UserState;

/**
 * What every reply of the SDK's requests may carry: the checksum of the geofences near the user,
 * new settings and notification settings, the user's state, whether one of the server's
 * notification triggers matched, and whether the SDK must shut down.
 */
public class BasePilgrimResponse implements FoursquareType {
    private String geofenceChecksum;
    private PilgrimConfig pilgrimConfig;
    private UserState userState;
    /**
     * Read through needsShutdown rather than a getter of the same name. It is false when the reply
     * left it out.
     */
    private boolean shutdown;
    private NotificationConfig notificationConfig;
    /**
     * Read through hasMatchedTrigger. Being a primitive, it cannot tell an absent value from
     * false.
     */
    private boolean matchedTrigger;

    public String getGeofenceChecksum() {
        return geofenceChecksum;
    }

    public PilgrimConfig getPilgrimConfig() {
        return pilgrimConfig;
    }

    public UserState getUserState() {
        return userState;
    }

    public boolean needsShutdown() {
        return shutdown;
    }

    public NotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public boolean hasMatchedTrigger() {
        return matchedTrigger;
    }
}
