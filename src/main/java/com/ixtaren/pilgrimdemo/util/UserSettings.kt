/*
 * Typed accessors over the app's default shared preferences: notification toggles, the current
 * trip, the components of the last user state change, and one-time dialog flags. Toggles default
 * to true and dialog flags to false when their keys are absent. Every write uses commit(), which
 * writes to disk synchronously before returning, hence the ApplySharedPref suppression.
 * NotificationHelper reads the toggles before each post, so a change takes effect on the next
 * event.
 */
package com.ixtaren.pilgrimdemo.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.ixtaren.api.types.Journey
import com.ixtaren.internal.api.Fson
import com.ixtaren.pilgrim.UserState
import com.google.gson.reflect.TypeToken

@SuppressLint("ApplySharedPref")
class UserSettings(context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    var isUserStateChangesEnabled: Boolean
        get() = preferences.getBoolean("notification_user_state_changes", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_user_state_changes", enabled).commit()
        }

    var isTripUpdatesEnabled: Boolean
        get() = preferences.getBoolean("notification_trip_updates", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_trip_updates", enabled).commit()
        }

    var isGeofenceEnterEnabled: Boolean
        get() = preferences.getBoolean("notification_geofence_enter", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_geofence_enter", enabled).commit()
        }

    var isGeofenceExitEnabled: Boolean
        get() = preferences.getBoolean("notification_geofence_exit", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_geofence_exit", enabled).commit()
        }

    var isGeofenceDwellEnabled: Boolean
        get() = preferences.getBoolean("notification_geofence_dwell", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_geofence_dwell", enabled).commit()
        }

    var isGeofenceConfirmEnabled: Boolean
        get() = preferences.getBoolean("notification_geofence_confirm", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_geofence_confirm", enabled).commit()
        }

    var isSnapToPlaceArrivalEnabled: Boolean
        get() = preferences.getBoolean("notification_snap_to_place_arrival", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_snap_to_place_arrival", enabled).commit()
        }

    var isSnapToPlaceDepartureEnabled: Boolean
        get() = preferences.getBoolean("notification_snap_to_place_departure", true)
        set(enabled) {
            preferences.edit().putBoolean("notification_snap_to_place_departure", enabled).commit()
        }

    /**
     * Empty string when the key is missing or stored as null; nothing here writes it.
     */
    val partnerName: String
        get() = preferences.getString("PARTNER_NAME", "") ?: ""

    /**
     * Parsed from the stored JSON on every access, not cached.
     */
    val currentTrip: Journey?
        get() = Fson.fromJson(preferences.getString("user_state_current_trip", null), TypeToken.get(Journey::class.java))

    /**
     * Null removes the key rather than storing a null value, so a later read finds no string.
     */
    fun saveCurrentTrip(journey: Journey?) {
        if (journey == null) {
            preferences
                .edit()
                .remove("user_state_current_trip")
                .commit()
        } else {
            preferences
                .edit()
                .putString("user_state_current_trip", Fson.toJson(journey))
                .commit()
        }
    }

    /**
     * Stored as one display string, not a list: names are lower-cased, underscores become spaces,
     * and entries are joined by ", ", e.g. X_Y and Z give "x y, z".
     */
    fun saveUserStateChangeComponents(changedComponents: List<UserState.Component>) {
        val stringRepresentation = changedComponents.joinToString(transform = UserStateNameFormatter)
        preferences.edit()
            .putString("user_state_change_components", stringRepresentation)
            .commit()
    }

    /**
     * Empty string when nothing was saved.
     */
    fun getUserStateChangeComponents(): String {
        return preferences.getString("user_state_change_components", "") ?: ""
    }

    /**
     * Wipes every key in the default preferences file, so all toggles return to true and dialog
     * flags to false.
     */
    fun clearPreferences() {
        preferences.edit().clear().commit()
    }

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep its own reference for
     * callbacks to keep arriving.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * False until markHomeDialogSeen runs; clearPreferences resets it.
     */
    fun hasSeenHomeDialog(): Boolean {
        return preferences.getBoolean("seen_home_dialog", false)
    }

    fun markHomeDialogSeen() {
        preferences.edit().putBoolean("seen_home_dialog", true).commit()
    }

    fun hasSeenWorkDialog(): Boolean {
        return preferences.getBoolean("seen_work_dialog", false)
    }

    fun markWorkDialogSeen() {
        preferences.edit().putBoolean("seen_work_dialog", true).commit()
    }
}
