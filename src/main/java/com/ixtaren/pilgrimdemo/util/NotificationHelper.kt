/*
 * Builds and posts the app's notifications for geofence events, trip progress, user state changes
 * and visits, each gated by a toggle read from UserSettings. Each public handler turns its event
 * into a title, text, tap intent and optional timestamp. Most then call postNotification, which
 * takes a fresh id from a counter; trips call showNotification directly with the fixed id 0, so
 * each trip update replaces the last. showNotification wraps the tap intent through
 * buildPendingIntent, using the notification id as the request code. The instance keeps state
 * between calls: the ids of geofence visits already notified for dwelling, and the last trip
 * shown.
 */
package com.ixtaren.pilgrimdemo.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.ixtaren.api.types.Journey
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.UserState
import com.ixtaren.pilgrim.Visit
import com.ixtaren.pilgrimdemo.R
import com.ixtaren.pilgrimdemo.main.MainActivity
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsActivity
import com.ixtaren.pilgrimdemo.model.GeofenceVisit
import com.ixtaren.pilgrimdemo.model.PilgrimVisit
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class NotificationHelper(
    private val context: Context,
    private val userSettings: UserSettings,
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
) {

    /**
     * Holds the channel ids and builds the ongoing live-mode notification without needing an
     * instance.
     */
    companion object {

        /**
         * Per-event channel id; the live-mode notification uses this id with "Foreground"
         * appended, which makes it a separate channel.
         */
        private const val CHANNEL_ID = "PilgrimDemo"
        private const val CHANNEL_NAME = "PilgrimDemo"

        /**
         * Tapping opens MainActivity on top of its declared parent stack. The notification is
         * ongoing, so the user can't swipe it away, and it is high priority but alerts only on its
         * first post.
         */
        fun createForegroundNotification(context: Context): Notification {
            val notifyIntent = Intent(context, MainActivity::class.java)
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(notifyIntent)
            // Not 0, the request code of the trip notification (its id), whose extras it would
            // replace.
            val pendingIntent = stackBuilder.getPendingIntent(
                -1,
                PendingIntentFlags.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            return NotificationCompat.Builder(context, CHANNEL_ID + "Foreground")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_navigation_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("PilgrimSDK running in live mode allows detecting Visits faster.")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .build()
        }
    }

    /**
     * Ids for posted notifications count up from 100, keeping them apart from the trip
     * notification's fixed id 0 and the live-mode intent's request code -1.
     */
    private val notificationIdCounter = AtomicInteger(100)
    // Dwell notifications are shown only once per geofence visit
    private val dwellingGeofenceIds = mutableSetOf<String>()
    /**
     * Last trip that produced a notification; used to keep a repeated ARRIVED update from being
     * posted again.
     */
    private var lastTrip: Journey? = null

    /**
     * On Android 8 and later a channel must exist before notifying on it; below that channels
     * don't exist and the builder's channel id is ignored.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableLights(true)
            channel.enableVibration(true)
            // The pattern alternates off and on times in ms: wait 0, vibrate 100, pause 200,
            // vibrate 300.
            channel.vibrationPattern = longArrayOf(0, 100, 200, 300)

            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Posts under the given id, so reusing an id replaces the shown notification. The tag becomes
     * the group key, and timeStamp, when given, is the time shown in place of the post time.
     */
    private fun showNotification(
        id: Int, title: String, message: String, intent: Intent?, tag: String, icon: Int,
        parentIntent: Intent? = null, timeStamp: Long? = null
    ) {
        // Mutates the caller's intent itself, before it is wrapped into the PendingIntent.
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)

        builder.setSmallIcon(icon)
        builder.setContentTitle(title)
        builder.setContentText(message)
        // Tapping dismisses the notification.
        builder.setAutoCancel(true)
        builder.setGroup(tag)
        if (timeStamp != null) {
            builder.setWhen(timeStamp)
        }

        // With no intent, the notification has no tap action.
        if (intent != null) {
            val pendingIntent = buildPendingIntent(id, parentIntent, intent)
            builder.setContentIntent(pendingIntent)
        }

        val notification = builder.build()

        notificationManager.notify(id, notification)
    }

    /**
     * Posts with a fresh id from the counter, so notifications sent this way stack up instead of
     * replacing each other.
     */
    private fun postNotification(
        title: String,
        message: String,
        intent: Intent?,
        tag: String,
        iconId: Int,
        parentIntent: Intent? = null,
        timeStamp: Long? = null
    ) {
        showNotification(notificationIdCounter.getAndIncrement(), title, message, intent, tag, iconId, parentIntent, timeStamp)
    }

    /**
     * The request code is the notification's id, so a new PendingIntent with FLAG_UPDATE_CURRENT
     * replaces the extras only of the one shown under the same id.
     */
    private fun buildPendingIntent(
        requestCode: Int,
        parentIntent: Intent?,
        intent: Intent
    ): PendingIntent {
        // With a parent, the back stack holds the parent's declared parents, then the parent, then
        // the target on top, so Back from the target returns to the parent.
        val pendingIntent = if (parentIntent != null) {
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(parentIntent)
            stackBuilder.addNextIntent(intent)

            stackBuilder.getPendingIntent(
                requestCode,
                PendingIntentFlags.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        } else {
            PendingIntent.getActivity(
                context, requestCode, intent, PendingIntentFlags.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }

        return pendingIntent!!
    }

    /**
     * Filters by the per-type toggle and drops repeat dwell events for one geofence visit. It then
     * posts with the event's strings and time, grouped by event type name.
     */
    fun onGeofenceEvent(eventType: GeofenceEventType, geofenceVisit: GeofenceVisit) {
        val isEnabled = when (eventType) {
            GeofenceEventType.ENTRANCE -> userSettings.isGeofenceEnterEnabled
            GeofenceEventType.EXIT -> userSettings.isGeofenceExitEnabled
            GeofenceEventType.DWELL -> userSettings.isGeofenceDwellEnabled
            GeofenceEventType.PRESENCE -> userSettings.isGeofenceConfirmEnabled
        }

        if (!isEnabled) {
            return
        }

        // The id is recorded only after the dwell toggle passes, so nothing is remembered while
        // dwell notifications are off. Ids live only in this instance's memory, so a new
        // NotificationHelper notifies again.
        if (eventType == GeofenceEventType.DWELL) {
            if (dwellingGeofenceIds.contains(geofenceVisit.getGeofenceVisitId())) {
                return
            }
            dwellingGeofenceIds.add(geofenceVisit.getGeofenceVisitId())
        }

        val (title, text, timestamp) = when (eventType) {
            GeofenceEventType.ENTRANCE -> {
                Triple(
                    R.string.notification_geofence_enter_title,
                    R.string.notification_geofence_enter_text,
                    geofenceVisit.enter
                )
            }
            GeofenceEventType.EXIT -> {
                Triple(
                    R.string.notification_geofence_exit_title,
                    R.string.notification_geofence_exit_text,
                    geofenceVisit.exit
                )
            }
            GeofenceEventType.DWELL -> {
                Triple(
                    R.string.notification_geofence_dwell_title,
                    R.string.notification_geofence_dwell_text,
                    geofenceVisit.dwell
                )
            }
            else -> {
                // Only PRESENCE reaches this branch, and it reuses the entrance title, text and
                // time.
                Triple(
                    R.string.notification_geofence_enter_title,
                    R.string.notification_geofence_enter_text,
                    geofenceVisit.enter
                )
            }
        }.let {
            // Resolves the resource ids; the text resource is formatted with the geofence name as
            // its argument.
            Triple(context.getString(it.first), context.getString(it.second, geofenceVisit.geofenceName), it.third)
        }

        val intent = (MainActivity.Companion).createGeofenceIntent(context)

        // The event type name is the group tag, so notifications of one type group together.
        postNotification(title, text, intent, eventType.name, R.drawable.ic_notification, null, timestamp)
    }

    /**
     * Shows trip progress under the fixed id 0, so each update replaces the previous one. It
     * returns early when trip updates are off or the trip is not in progress.
     */
    fun updateTripNotification(trip: Journey) {
        if (!userSettings.isTripUpdatesEnabled ||
            !trip.status.isInProgress
        ) return

        // The venue name wins over the geofence name; with neither, a localized
        // unknown-destination text is used.
        var name: Any? = trip.destinationVenue?.name
            ?: trip.destinationGeofence?.name
        if (name == null) {
            name = context.getString(R.string.destination_unknown)
        }

        // Whole seconds until the estimated arrival, truncated toward zero; e.g. an eta 150,500 ms
        // ahead gives 150.
        val secondsLeft = (trip.eta - System.currentTimeMillis()) / 1000
        // At 60 s or more this shows truncated minutes, e.g. 150 s gives "~2min". Below that it
        // shows raw seconds, e.g. 45 gives "45sec", and an eta already passed gives a negative
        // count.
        val eta = if (secondsLeft >= 60) {
            "~" + TimeUnit.SECONDS.toMinutes(secondsLeft) + "min"
        } else {
            secondsLeft.toString() + "sec"
        }

        // Statuses other than the three listed return without posting or updating lastTrip.
        val text = when (trip.status) {
            Journey.Status.IN_PROGRESS -> context.getString(R.string.notification_trip_update_in_progress, name, eta)
            Journey.Status.APPROACHING -> context.getString(R.string.notification_trip_update_approaching, name, eta)
            Journey.Status.ARRIVED -> {
                // Skips a repeated arrival, so the same arrived notice isn't re-posted on each
                // update.
                if (lastTrip?.status == Journey.Status.ARRIVED) {
                    return
                }
                context.getString(R.string.notification_trip_update_arrived, name)
            }
            else -> return
        }
        val intent = (MainActivity.Companion).createTripIntent(context)

        val title = context.getString(R.string.trip_update)
        showNotification(0, title, text, intent, "trip", R.drawable.ic_positionmarker, null, null)
        // Recorded only after a post, so skipped updates leave the previous trip in place.
        lastTrip = trip
    }

    /**
     * Posts the changed components as lower-case names joined by ", " with underscores kept, e.g.
     * X_Y and Z give "x_y, z". An empty list gives an empty message.
     */
    fun notifyUserStateChanged(changed: List<UserState.Component>) {
        if (!userSettings.isUserStateChangesEnabled) return
        val intent = (MainActivity.Companion).createOnboardingIntent(context, false)
        val title = context.getString(R.string.user_state_updated)
        val message = changed.joinToString(transform = ComponentNameMapper)
        postNotification(title, message, intent, "userState", R.drawable.ic_navigation_white_24dp, null, null)
    }

    /**
     * Picks arrival or departure by hasDeparted, each with its own toggle, and opens the visit's
     * details screen over MainActivity.
     */
    fun notifyVisit(visit: Visit) {
        val isDeparture = visit.hasDeparted()

        if (isDeparture && !userSettings.isSnapToPlaceDepartureEnabled ||
            !isDeparture && !userSettings.isSnapToPlaceArrivalEnabled
        ) return

        val titleRes = if (isDeparture) R.string.notification_snap_to_place_title_departure else R.string.notification_snap_to_place_title_arrival
        val title = context.getString(R.string.notification_snap_to_place_title, context.getString(titleRes))

        // Home and work show localized labels; other types show the venue name, or an empty string
        // when there is no venue.
        val name = when (visit.getType()) {
            LocationType.HOME -> context.getString(R.string.home)
            LocationType.WORK -> context.getString(R.string.work)
            else -> visit.venue?.name ?: ""
        }

        val messageRes = if (isDeparture) R.string.notification_snap_to_place_departure else R.string.notification_snap_to_place_arrival
        val message = context.getString(messageRes, name)

        // If the SDK has no user state yet, null is passed to PilgrimVisit as the state.
        val userState = PilgrimSdk.get().userState
        val userStateChangeComp = userSettings.getUserStateChangeComponents()

        val timelineVisit = PilgrimVisit(
            visit, userState?.state,
            userStateChangeComp
        )

        val intent = TimelineDetailsActivity.createIntent(context, timelineVisit)

        val parentIntent = Intent(context, MainActivity::class.java)

        // Grouped by visit id, which is empty when the visit has none. The timestamp is the
        // departure or arrival time matching the notice.
        postNotification(
            title,
            message,
            intent,
            tag = visit.getPilgrimVisitId() ?: "",
            iconId = R.drawable.ic_navigation_white_24dp,
            parentIntent = parentIntent,
            timeStamp = if (isDeparture) visit.getDeparture() else visit.getArrival()
        )
    }
}
