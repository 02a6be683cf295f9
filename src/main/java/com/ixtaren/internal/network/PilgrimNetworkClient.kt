/*
 * Implements the network side of the pilgrim API. Each public method checks whether the device may
 * make a call, builds a request through the process-wide Requests instance, and hands it to the
 * executor held by the PilgrimManager, returning the resulting ApiCall. Most methods first get a
 * DeviceState, either reusing one cached behind a soft reference or creating one chosen by SDK
 * level. They refuse with FailureException when there is no network, or when the current time is
 * before the server-set sleep deadline stored in preferences. Requests.init must have run before
 * any call, or the null check throws. search forwards to pingForSearch, which alone adds the
 * battery and daily-throttle checks and records the ping date.
 */
package com.ixtaren.internal.network

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Empty
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.api.types.Trail
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.CurrentLocationResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.network.response.UserStateResponse
import com.ixtaren.internal.pilgrim.PilgrimManager
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.ixtaren.internal.pilgrim.SearchHelper
import com.ixtaren.internal.util.Base64Utils
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.internal.util.LocationAuth
import com.ixtaren.internal.util.ThrottleUtils
import com.ixtaren.internal.util.device.DeviceState
import com.ixtaren.internal.util.device.JellyBeanDeviceState
import com.ixtaren.internal.util.device.JellyBeanMr2DeviceState
import com.ixtaren.internal.util.device.LegacyDeviceState
import com.ixtaren.internal.util.device.MarshmallowDeviceState
import com.ixtaren.internal.network.checksum.CheckSumUtils
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.network.ApiCall
import com.ixtaren.pilgrim.FrequentLocations
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit
import app.error.FailureException
import lib.core.shared.places.PlaceLookup
import com.ixtaren.internal.util.GzipUtils

import java.io.UnsupportedEncodingException
import java.lang.ref.SoftReference
import java.util.Date
import java.util.Objects

/**
 * Holds two things shared by every call: the application context, used for connectivity, telephony
 * and location-auth lookups, and the PilgrimManager, which supplies the executor, preferences and
 * ping tracker.
 */
internal class PilgrimNetworkClient(private val appContext: Context, private val services: PilgrimManager) : NetworkPilgrimApi {

    @Throws(FailureException::class)
    override fun sendTrails(latestLocation: FoursquareLocation, visitId: String?, trails: List<Trail>): ApiCall<BasePilgrimResponse> {
        // Reuse the cached device state, or create the one matching the running SDK level
        var device: DeviceState? = DeviceState.getCachedInstance()?.get()
        // The cache holds only a SoftReference, so the instance may be cleared under memory
        // pressure and rebuilt here. Example: SDK 16 gives LegacyDeviceState, 17 gives
        // JellyBeanDeviceState, 18 through 22 give JellyBeanMr2DeviceState, and 23 or later gives
        // MarshmallowDeviceState.
        if (device == null) {
            val sdk = Build.VERSION.SDK_INT
            device = if (sdk <= Build.VERSION_CODES.JELLY_BEAN) {
                LegacyDeviceState()
            } else if (sdk == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                JellyBeanDeviceState()
            } else if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sdk < Build.VERSION_CODES.M) {
                JellyBeanMr2DeviceState()
            } else {
                MarshmallowDeviceState()
            }
            DeviceState.setCachedInstance(SoftReference(device))
        }

        // The connectivity check comes before the sleep check, so with no network the caller sees
        // the connection message even during a sleep window.
        if (!device.isNetworkConnected(appContext)) {
            throw FailureException("We don't have a network connection, won't try to ping server.")
        }
        if (isInSleepWindow()) {
            throw FailureException("We are still in a server required sleep, not doing any network calls")
        }

        val apiExecutor = services.apiExecutor
        // When Requests.init has not run, this fails with a NullPointerException that carries this
        // message, before the !! below could throw one without it.
        Objects.requireNonNull(Requests.instance, "Requests instance was not set via Requests.init before calling")
        return apiExecutor.execute(Requests.instance!!.buildSendTrails(latestLocation, visitId, trails))
    }

    /**
     * True while the wall-clock time in milliseconds is strictly below the stored sleepUntil; at
     * the deadline itself calls are allowed again. Example: sleepUntil 5000 with now 4999 blocks,
     * while now 5000 passes.
     */
    private fun isInSleepWindow(): Boolean {
        return System.currentTimeMillis() < services.preferences.sleepUntil
    }

    /**
     * Unlike sendTrails, this returns an Empty response and attaches the packed carrier and
     * location-auth payload built below.
     */
    @Throws(FailureException::class)
    override fun uploadTrails(trails: List<Trail>, visitId: String?, includeCarrier: Boolean): ApiCall<Empty> {
        // Reuse the cached device state, or create the one matching the running SDK level
        var device: DeviceState? = DeviceState.getCachedInstance()?.get()
        if (device == null) {
            val sdk = Build.VERSION.SDK_INT
            device = if (sdk <= Build.VERSION_CODES.JELLY_BEAN) {
                LegacyDeviceState()
            } else if (sdk == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                JellyBeanDeviceState()
            } else if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sdk < Build.VERSION_CODES.M) {
                JellyBeanMr2DeviceState()
            } else {
                MarshmallowDeviceState()
            }
            DeviceState.setCachedInstance(SoftReference(device))
        }

        if (!device.isNetworkConnected(appContext)) {
            throw FailureException("We don't have a network connection, won't try to ping server.")
        }
        if (isInSleepWindow()) {
            throw FailureException("We are still in a server required sleep, not doing any network calls")
        }

        // The operator name is read only when the caller asks for it; otherwise carrier stays null
        // and no carrier key is added below.
        val carrier =
            if (includeCarrier) {
                (appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
            } else {
                null
            }

        val token = LocationAuth.getDefault(appContext).value
        val resultMap = mutableMapOf("locationAuth" to token)

        // A blank operator name returns from the let block without adding a carrier entry, so the
        // payload then holds only locationAuth.
        carrier?.let { resultMap.put("carrier", it.takeIf { it.isNotBlank() } ?: return@let) }

        // The map becomes JSON, is gzip-compressed, then Base64-encoded and turned into a String,
        // so the request carries both values in one text field.
        val resultJson = Fson.toJson(resultMap)
        val carrierAndLocationAuthZip = GzipUtils.gzip(resultJson)
        val carrierAndLocationAuthEncoded = String(Base64Utils.encode(carrierAndLocationAuthZip))

        val apiExecutor = services.apiExecutor
        Objects.requireNonNull(Requests.instance, "Requests instance was not set via Requests.init before calling")
        return apiExecutor.execute(Requests.instance!!.buildUploadTrails(trails, visitId, carrierAndLocationAuthEncoded))
    }

    @Throws(FailureException::class, UnsupportedEncodingException::class)
    override fun search(
        lastLocation: FoursquareLocation,
        isBatteryOk: Boolean,
        logEntry: PilgrimLogEntry,
        category: LocationType,
        hasContactsPermission: Boolean
    ): ApiCall<PilgrimSearch> {
        // Uses the stop-detection algorithm stored in preferences; a caller that needs a different
        // one calls pingForSearch directly.
        return pingForSearch(
            lastLocation,
            isBatteryOk,
            logEntry,
            category,
            hasContactsPermission,
            services.preferences.stopDetectionAlgorithm
        )
    }


    /**
     * Sends the last known location and returns the server's user-state response, after the same
     * connectivity and sleep checks as sendTrails.
     */
    @Throws(FailureException::class)
    override fun ping(lastKnownLocation: FoursquareLocation): ApiCall<UserStateResponse> {
        // Reuse the cached device state, or create the one matching the running SDK level
        var device: DeviceState? = DeviceState.getCachedInstance()?.get()
        if (device == null) {
            val sdk = Build.VERSION.SDK_INT
            device = if (sdk <= Build.VERSION_CODES.JELLY_BEAN) {
                LegacyDeviceState()
            } else if (sdk == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                JellyBeanDeviceState()
            } else if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sdk < Build.VERSION_CODES.M) {
                JellyBeanMr2DeviceState()
            } else {
                MarshmallowDeviceState()
            }
            DeviceState.setCachedInstance(SoftReference(device))
        }

        if (!device.isNetworkConnected(appContext)) {
            throw FailureException("We don't have a network connection, won't try to ping server.")
        }
        if (isInSleepWindow()) {
            throw FailureException("We are still in a server required sleep, not doing any network calls")
        }

        val apiExecutor = services.apiExecutor
        Objects.requireNonNull(Requests.instance, "Requests instance was not set via Requests.init before calling")
        return apiExecutor.execute(Requests.instance!!.buildPing(lastKnownLocation))
    }

    @Throws(FailureException::class)
    override fun reportVisit(
        location: FoursquareLocation,
        visit: Visit,
        searchRequestId: String?,
        isForeground: Boolean,
        includeCarrier: Boolean,
        trailsChecksum: String?
    ): ApiCall<PilgrimVisitResponse> {
        // Goes through DeviceState.factory rather than the soft-reference cache used in the other
        // methods of this class; the charging check below asks the factory as well.
        if (!DeviceState.factory.getInstance().isNetworkConnected(appContext)) {
            throw FailureException("We don't have a network connection, won't try to ping server.")
        }
        if (isInSleepWindow()) {
            throw FailureException("We are still in a server required sleep, not doing any network calls")
        }

        val batteryLevel = DeviceUtils.getCurrentBatteryLevel(appContext)
        // Dividing by the float 100f keeps the fraction. Example: level 57 gives 0.57, where
        // integer division would give 0.
        val batteryFraction = batteryLevel / 100f

        // A level of 100 reports full even if the device is charging. Below that, the device state
        // is asked whether it is charging, and anything else is reported as unplugged.
        val batteryState = when {
            batteryLevel == 100 -> "full"
            DeviceState.factory.getInstance().isCharging(appContext) -> "charging"
            else -> "unplugged"
        }

        // Null when PlaceLookup finds no match for the visit location; otherwise a checksum of the
        // match's identifiers is sent with the visit.
        val placeChecksum = PlaceLookup.lookup(appContext, visit.location)?.let { match -> CheckSumUtils.checksum(match.identifiers()) }

        val visitVenueType = visit.type.toString()
        val manager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var mcc: String? = manager.networkOperator
        var network: String? = manager.networkOperatorName

        // With includeCarrier false, both values are cleared. Otherwise an empty or null network
        // operator triggers the SIM fallback, which replaces the code and the name together so
        // both come from one source.
        if (!includeCarrier) {
            mcc = null
            network = null
        }  else if (mcc?.isNotEmpty() != true) {
            // Fall back to the SIM operator when no network operator is reported
            mcc = manager.simOperator
            network = manager.simOperatorName
        }

        Objects.requireNonNull(Requests.instance, "Requests instance was not set via Requests.init before calling")
        val request = Requests.instance!!
            .buildReportVisit(
                location,
                visit,
                isForeground,
                visitVenueType,
                batteryFraction,
                batteryState,
                visit.stopDetectionAlgorithm,
                searchRequestId,
                placeChecksum,
                mcc,
                network,
                trailsChecksum
            )
        // Runs through the manager's executor like the other calls; the returned ApiCall carries
        // the visit response.
        return services.apiExecutor.execute(request)
    }

    /**
     * Search ping. The checks run in order: battery, sleep window, connectivity, then the daily
     * throttle.
     */
    @Throws(FailureException::class, UnsupportedEncodingException::class)
    override fun pingForSearch(
        latestLocation: FoursquareLocation,
        isBatteryOk: Boolean,
        logEntry: PilgrimLogEntry,
        category: LocationType,
        hasContactsPermission: Boolean,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): ApiCall<PilgrimSearch> {
        // A low battery refuses the call before any sleep, network or throttle check runs.
        if (!isBatteryOk) {
            throw FailureException("Battery level too low, won't try to ping server.")
        }
        // Here the sleep check runs before the connectivity check, unlike in the other calls, so
        // during a sleep window the sleep message wins even when there is no network.
        if (isInSleepWindow()) {
            throw FailureException("We are still in a server required sleep, not doing any network calls")
        }

        // Reuse the cached device state, or create the one matching the running SDK level
        var device: DeviceState? = DeviceState.getCachedInstance()?.get()
        if (device == null) {
            val sdk = Build.VERSION.SDK_INT
            device = if (sdk <= Build.VERSION_CODES.JELLY_BEAN) {
                LegacyDeviceState()
            } else if (sdk == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                JellyBeanDeviceState()
            } else if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sdk < Build.VERSION_CODES.M) {
                JellyBeanMr2DeviceState()
            } else {
                MarshmallowDeviceState()
            }
            DeviceState.setCachedInstance(SoftReference(device))
        }
        if (!device.isNetworkConnected(appContext)) {
            throw FailureException("We don't have a network connection, won't try to ping server.")
        }

        // One Date is used both in the throttle message and as the recorded last ping date, so the
        // two show the same instant.
        val now = Date()

        // The throttle check runs after the battery, sleep and connectivity checks, so a call
        // rejected by those never reaches it.
        if (ThrottleUtils.isThrottledForToday(PilgrimPreferences.get())) {
            throw FailureException("Too many requests for today (" + now + ")")
        }

        // Recorded before the request is built or executed, so a failure later in this method
        // still leaves the date updated.
        PilgrimPreferences.get().lastPingDate = now

        // These log entries are written before the request runs, so they mark an attempt rather
        // than a confirmed response.
        logEntry.addNote("Pinging server...")
        logEntry.setDidPingServer(true)

        // Points the ping tracker at the shared preferences before getDeviceId is read in the
        // request arguments below.
        services.pingTracker.setPreferences(PilgrimPreferences.get().sharedPreferences)

        Objects.requireNonNull(Requests.instance, "Requests instance was not set via Requests.init before calling")
        // Sends both the location's own time and the current time, along with the notification
        // config checksum stored under notif_cfg_checksum, which is null when none has been saved.
        val request = Requests.instance!!.buildSearch(
                latestLocation,
                category,
                latestLocation.time,
                System.currentTimeMillis(),
                1,
                hasContactsPermission,
                services.pingTracker.getDeviceId(), PilgrimPreferences.get().sharedPreferences.getString("notif_cfg_checksum", null),
                FrequentLocations.hasHomeOrWork(appContext),
                stopDetectionAlgorithm = stopDetectionAlgorithm
        )

        return services.apiExecutor.execute(request)
    }

    @Throws(FailureException::class, UnsupportedEncodingException::class)
    override fun pingCurrentLocation(
        searchHelper: SearchHelper,
        logEntry: PilgrimLogEntry,
        isInForeground: Boolean
    ): ApiCall<CurrentLocationResponse> {

        // Reuse the cached device state, or create the one matching the running SDK level
        var device: DeviceState? = DeviceState.getCachedInstance()?.get()
        if (device == null) {
            val sdk = Build.VERSION.SDK_INT
            device = if (sdk <= Build.VERSION_CODES.JELLY_BEAN) {
                LegacyDeviceState()
            } else if (sdk == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                JellyBeanDeviceState()
            } else if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sdk < Build.VERSION_CODES.M) {
                JellyBeanMr2DeviceState()
            } else {
                MarshmallowDeviceState()
            }
            DeviceState.setCachedInstance(SoftReference(device))
        }
        // This call checks only connectivity. It has no battery, sleep-window or throttle check,
        // and it does not write the last ping date.
        if (!device.isNetworkConnected(appContext)) {
            throw FailureException("We don't have a network connection, won't try to ping server.")
        }

        services.pingTracker.setPreferences(PilgrimPreferences.get().sharedPreferences)

        Objects.requireNonNull(Requests.instance, "Requests instance was not set via Requests.init before calling")
        // The location comes from the search helper rather than from a parameter, and the request
        // also takes the foreground flag and the tracker's device id.
        val request = Requests.instance!!.buildPingCurrent(
                searchHelper.location(),
                System.currentTimeMillis(),
                1,
                isInForeground,
                services.pingTracker.getDeviceId()
        )

        return services.apiExecutor.execute(request)
    }

}
