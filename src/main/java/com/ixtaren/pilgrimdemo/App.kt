/*
 * Starts the application: it builds the notification helper from the shared settings, injects
 * dependencies into activities and their fragments as they are created, starts the Pilgrim SDK
 * when client credentials are stored, and initializes Firebase and the ThreeTen time zone data.
 * The companion object lazily creates one Room database and one UserSettings object per process,
 * and the SDK listener reaches both from its callbacks. PilgrimNotificationListener turns SDK
 * callbacks for visits, backfilled visits, user state changes, geofence events and journey updates
 * into database rows, saved settings and notifications. WorkManager takes its configuration from
 * this class, with verbose logging.
 */
package com.ixtaren.pilgrimdemo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.work.Configuration

import com.ixtaren.api.types.Journey
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimSdkBackfillNotification
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification
import com.ixtaren.pilgrim.PilgrimSdkUserStateNotification
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.PilgrimUserInfo
import com.ixtaren.pilgrimdemo.base.ViewModelHost
import com.ixtaren.pilgrimdemo.di.AppInjector
import com.ixtaren.pilgrimdemo.database.AppDatabase
import com.ixtaren.pilgrimdemo.database.DatabaseMigrations
import com.ixtaren.pilgrimdemo.model.GeofenceVisit
import com.ixtaren.pilgrimdemo.model.PilgrimVisit
import com.ixtaren.pilgrimdemo.model.Segment
import com.ixtaren.pilgrimdemo.model.VisitSegment
import com.ixtaren.pilgrimdemo.util.NotificationHelper
import com.ixtaren.pilgrimdemo.util.UserSettings
import com.ixtaren.pilgrimdemo.util.photoToString

import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector

import java.util.UUID

import javax.inject.Inject

open class App : Application(), HasActivityInjector, Configuration.Provider {

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Activity>
    /**
     * Assigned first in onCreate, because configurePilgrimSdk hands it to the listener, and
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationHelper: NotificationHelper

    override fun onCreate() {
        super.onCreate()
        // session(this) also creates the cached UserSettings, which the listener later reads
        // through App.session without a context; here it is created before the SDK is configured.
        notificationHelper = NotificationHelper(this, session(this))
        registerActivityCallbacks()
        configurePilgrimSdk()
        initFirebase()
        AndroidThreeTen.init(this)
    }

    private fun registerActivityCallbacks() {
        AppInjector.init(this)

        // Injects each Activity when it is created and sets up injection for its fragments.
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                handleActivityCreated(activity)
            }

            override fun onActivityStarted(activity: Activity) {/* no-op */ }
            override fun onActivityResumed(activity: Activity) {/* no-op */ }
            override fun onActivityPaused(activity: Activity) {/* no-op */ }
            override fun onActivityStopped(activity: Activity) {/* no-op */ }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {/* no-op */ }
            override fun onActivityDestroyed(activity: Activity) { /* no-op */ }
        })
    }

    /**
     * Only activities implementing ViewModelHost get field injection, but every FragmentActivity
     * gets the fragment callbacks, so a plain FragmentActivity can still host injected fragments.
     */
    private fun handleActivityCreated(activity: Activity) {
        if (activity is ViewModelHost) {
            AndroidInjection.inject(activity)
        }

        if (activity is FragmentActivity) {
            // The true argument makes the callbacks recursive, so fragments nested in child
            // fragment managers are injected too.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentInjectionCallbacks(), true)
        }
    }

    /**
     * Missing preference keys read as empty strings, so unless both credentials are stored the SDK
     * is not configured and no listener is attached.
     */
    fun configurePilgrimSdk() {
        val clientKey: String? = PreferenceManager.getDefaultSharedPreferences(this).getString("PILGRIM_SDK_CLIENT_ID", "")
        val secretKey: String? = PreferenceManager.getDefaultSharedPreferences(this).getString("PILGRIM_SDK_CLIENT_SECRET", "")
        // The safe call with == true counts a null value as not set.
        if (clientKey?.isNotEmpty() == true && secretKey?.isNotEmpty() == true) {
            PilgrimSdk.with(
                    PilgrimSdk.Builder(this).logLevel(LogLevel.DEBUG).enableDebugLogs().enableLiveConsoleEvents()
                            .notificationHandler(PilgrimNotificationListener(notificationHelper))
                            .consumer(clientKey, secretKey)
            )
            // Runs after PilgrimSdk.with, so PilgrimSdk.get() returns the instance just set up,
            // and the install id becomes the user id.
            val installId = PilgrimSdk.getInstallId()
            PilgrimSdk.get().setUserInfo(PilgrimUserInfo().apply { userId = installId })
        }
    }

    private fun initFirebase() = FirebaseApp.initializeApp(applicationContext)

    override fun activityInjector(): AndroidInjector<Activity> = dispatchingAndroidInjector

    companion object {

        /**
         * Synchronized on the companion object, so callers on different threads share one
         * instance; the first call builds it with the context it is given and registers the
         * migrations for upgrades.
         */
        @Synchronized
        fun database(context: Context): AppDatabase {
            if (null == database)
                database = Room.databaseBuilder(context, AppDatabase::class.java, "pilgrim-demo")
                        .addMigrations(*DatabaseMigrations.migrations())
                        .build()
            // The check and the assignment happen under the same lock, so the !! cannot fail here.
            return database!!
        }

        @Synchronized
        fun session(context: Context): UserSettings {
            if (null == session)
                session = UserSettings(context)
            return session!!
        }

        private var database: AppDatabase? = null

        /**
         * The listener reads this field directly and without the lock; while it is null, visits
         * are stored with no state-change components.
         */
        private var session: UserSettings? = null
    }

    /**
     * WorkManager builds itself from this configuration, which lowers its minimum log level to
     * VERBOSE.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
                .setMinimumLoggingLevel(Log.VERBOSE)
                .build()
    }

    /**
     * Each callback reaches the database or the settings through the companion accessors with the
     * context it receives, and reports to the user through the helper passed in from App.
     */
    private class PilgrimNotificationListener(private val notificationHelper: NotificationHelper) : PilgrimNotificationHandler() {

        /**
         * Stores the visit with its segments and shows a notification for it.
         */
        override fun handleVisit(context: Context, bundle: PilgrimSdkVisitNotification) {
            // Arrivals and departures both get a visit row, tagged with the SDK's current user
            // state and the last saved state-change components, and both get a notification before
            // segments are looked at.
            App.database(context).apply {
                val pilgrimVisit = bundle.getVisit()
                val currentState = PilgrimSdk.get().getUserState()?.state
                val components = App.session?.getUserStateChangeComponents()
                pilgrimVisitDao.insert(PilgrimVisit(pilgrimVisit, currentState, components))
                notificationHelper.notifyVisit(pilgrimVisit)

                // Each segment row is linked to its visit through the visit's arrival value, which
                // acts as the join key in VisitSegment. A departure has the arrival's segments, which
                // are stored already.
                if (pilgrimVisit.hasDeparted()) return
                // For an arrival with segments A and B, this builds two Segment rows and the links
                // (arrival, A's id) and (arrival, B's id); with no segments, both lists are empty.
                val segments = ArrayList<Segment>()
                val visitSegments = ArrayList<VisitSegment>()
                pilgrimVisit.segments.forEach {
                    segments.add(Segment(it))
                    visitSegments.add(VisitSegment(pilgrimVisit.arrival, it.getSegmentId()))
                }
                // Segments go in before the link rows that refer to them.
                segmentDao.insert(segments)
                visitSegmentDao.insert(visitSegments)
            }
        }

        /**
         * Backfilled visits are tagged with the user state at delivery time, and they get no
         * segment rows and no notification.
         */
        override fun handleBackfillVisit(context: Context, bundle: PilgrimSdkBackfillNotification) {
            App.database(context).apply {
                val pilgrimVisit = PilgrimVisit(
                        bundle.visit,
                        PilgrimSdk.get().getUserState()?.state,
                        App.session?.getUserStateChangeComponents()
                )

                pilgrimVisitDao.insert(pilgrimVisit)
            }
        }

        override fun handleUserStateChange(context: Context, bundle: PilgrimSdkUserStateNotification) {
            // The components are saved before the notification, so visits stored afterwards pick
            // them up through App.session.
            App.session(context).saveUserStateChangeComponents(bundle.changedComponents)
            notificationHelper.notifyUserStateChanged(bundle.changedComponents)
        }

        @SuppressLint("RestrictedApi")
        @Throws(IllegalAccessException::class, NoSuchFieldException::class)
        override fun handleGeofenceEventNotification(context: Context, bundle: PilgrimSdkGeofenceEventNotification) {
            // For each event, an existing row is looked up first; ENTRANCE ignores that lookup and
            // always inserts, while DWELL and EXIT update the row found.
            App.database(context).geofenceVisitDao.apply {
                bundle.geofenceEvents.forEach { event ->
                    val visit = when (event.venueId) {
                        // Events without a venue are matched by geofence id, and the rest by venue
                        // id.
                        null -> findGeofenceVisitByGeofenceId(event.id)
                        else -> findGeofenceVisitById(event.venueId!!)
                    }

                    // Event types other than ENTRANCE, DWELL and EXIT are ignored.
                    when (event.geofenceEventType) {
                        // Each entrance adds a new row with a random UUID, even if a matching row
                        // already exists; only a CircularBoundary supplies a radius, and any other
                        // boundary stores null.
                        GeofenceEventType.ENTRANCE -> {
                            // Create
                            val geofenceVisit = GeofenceVisit(
                                    UUID.randomUUID().toString(),
                                    event.timestamp,
                                    null,
                                    null,
                                    event.id,
                                    event.venueId,
                                    event.venue?.name ?: GeofenceEvent::class.java.getDeclaredField("name").run {
                                        // Without a venue, the name comes from GeofenceEvent's
                                        // declared field "name", read by reflection; setting
                                        // isAccessible lifts access checks, and the cast expects a
                                        // non-null String.
                                        isAccessible = true
                                        get(event) as String
                                    },
                                    photoToString(event.venue?.primaryCategory?.image),
                                    (event.boundary as? CircularBoundary)?.radius
                            )

                            // The row is stored before the helper is told about it.
                            insertGeofenceVisit(geofenceVisit)

                            notificationHelper.onGeofenceEvent(GeofenceEventType.ENTRANCE, geofenceVisit)
                        }

                        GeofenceEventType.DWELL -> {
                            // return@forEach skips only this event; the remaining events in the
                            // bundle are still handled.
                            if (visit == null) {
                                FsLog.e("Trying to add DWELL with no Open Geofence Visits!!")
                                return@forEach
                            }

                            // Update
                            visit.run {
                                // The found row is changed in place and written back, so its
                                // entrance data is kept.
                                dwell = event.timestamp
                                updateGeofenceVisit(this)
                            }

                            notificationHelper.onGeofenceEvent(GeofenceEventType.DWELL, visit)
                        }

                        GeofenceEventType.EXIT -> {
                            if (visit == null) {
                                FsLog.e("Trying to add EXIT with no Open Geofence Visits!!")
                                return@forEach
                            }

                            // Update
                            visit.run {
                                // Same pattern as DWELL: only the exit time changes before the row
                                // is written back.
                                exit = event.timestamp
                                updateGeofenceVisit(this)
                            }

                            notificationHelper.onGeofenceEvent(GeofenceEventType.EXIT, visit)
                        }

                        else -> Unit
                    }
                }
            }
        }

        /**
         * The trip is saved first, then the ongoing trip notification is refreshed from it.
         */
        override fun handleJourneyUpdate(context: Context, trip: Journey) {
            App.session(context).saveCurrentTrip(trip)
            notificationHelper.updateTripNotification(trip)
        }
    }
}
