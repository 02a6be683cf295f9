/*
 * Manages a single trip toward a destination: starting it on the server, sending location updates
 * while it is in progress, and ending it by cancel, check-in or complete. Each public trip
 * operation runs on an IO coroutine, reads the stored current journey, runs a request through
 * services.apiExecutor and delivers the outcome to an optional callback on the main scope. The
 * stored trip is written with Journey.saveCurrentTrip after a start or a successful update, and is
 * cleared when a trip ends successfully. Each of these changes is also passed to the notification
 * handler. initialize must run before any other member is used.
 */
package com.ixtaren.internal.pilgrim

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Journey
import com.ixtaren.api.types.JourneyDestinationType
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.network.ApiCall
import com.ixtaren.internal.network.FoursquareError
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.internal.util.LocationAuth
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimTripException
import com.ixtaren.pilgrim.Result
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class TripFeature : PilgrimModule {

    /**
     * Both fields are lateinit and are set only in initialize, so any use of them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var services: PilgrimServices

    /**
     * Resolved on every request rather than once, so Requests.init only has to happen before the
     * first trip call; otherwise this throws NullPointerException.
     */
    private fun requestsInstance() = Requests.instance
        ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")

    /**
     * Shared ending path for cancel, check-in and complete. Success needs both a successful call
     * and a non-null result. Any other outcome is reported to the callback as NetworkError,
     * whatever the underlying error was.
     */
    private fun handleTripResponse(
        journey: Journey,
        status: Journey.Status,
        apiCall: ApiCall<*>,
        callback: ((PilgrimTripException?) -> Unit)?,
    ) {
        // The `as` cast is unchecked at compile time, so a non-null result of another type would
        // throw ClassCastException here.
        val response = apiCall.result as BasePilgrimResponse?
        if (apiCall.isSuccessful && response != null) {
            // The stored trip is removed before notifying, so a later getCurrentJourney returns
            // null and new trip calls see no active trip.
            Journey.clearTrip(context)
            // This copy shadows the parameter and carries the final status, for example CANCELED.
            // It goes only to the notification handler and is never saved.
            val journey = journey.copy(status = status)
            val notificationHandler = services.core.notificationHandler
            notificationHandler.handleJourneyUpdate(context, journey)
            callback?.apply {
                // Work runs on IO threads, but callbacks are launched on MainScope so the caller
                // receives them on the main thread.
                MainScope().launch {
                    this@apply.invoke(null)
                }
            }
        } else {
            callback?.apply {
                MainScope().launch {
                    this@apply.invoke(
                        PilgrimTripException(PilgrimTripException.Reason.NetworkError)
                    )
                }
            }
        }
    }

    /**
     * The engine argument is not kept.
     */
    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.context = context
        this.services = services
    }

    override fun isTripFeatureEnabled(): Boolean = true

    /**
     * Called for each location fix. It uses its own context argument, but still depends on
     * services having been set by initialize.
     */
    override fun onLocationUpdate(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.EngineRestartReason,
    ) {
        // With no stored trip, or a trip whose status is not in progress, no request is sent.
        val currentJourney = Journey.getCurrentTrip(context) ?: return
        if (!currentJourney.status.isInProgress) {
            return
        }

        // A trip without a destination boundary is logged as Other and cleared, so later fixes
        // stop at the early return above.
        if (currentJourney.destinationGeofence?.boundary == null) {
            services.core.errorLogger.logException(
                PilgrimTripException(PilgrimTripException.Reason.Other())
            )
            Journey.clearTrip(context)
            return
        }

        // execute returns a finished call, which is inspected straight away below.
        val apiCall =
            services.apiExecutor.execute(
                requestsInstance().updateTripRequest(currentJourney.tripId, newLocation)
            )

        if (!apiCall.isSuccessful) {
            // Only NETWORK_UNAVAILABLE maps to NetworkError; every other error becomes Other. The
            // failure is only logged and the stored trip is left unchanged, so the next fix
            // retries with the same tripId.
            val reason =
                if (apiCall.error() == FoursquareError.NETWORK_UNAVAILABLE) {
                    PilgrimTripException.Reason.NetworkError
                } else {
                    PilgrimTripException.Reason.Other()
                }
            services.core.errorLogger.logException(PilgrimTripException(reason))
            return
        }

        // A successful call with no result leaves the stored trip and notifications untouched.
        val updateTripResponse = apiCall.result ?: return
        // Only status and eta come from the server. If the returned status is no longer in
        // progress, it is saved, and every later fix returns at the status check.
        val updatedJourney =
            currentJourney.copy(
                status = updateTripResponse.status,
                eta = updateTripResponse.eta,
            )

        Journey.saveCurrentTrip(context, updatedJourney)
        services.core.notificationHandler.handleJourneyUpdate(context, updatedJourney)
    }

    /**
     * No per-module state is released, so a stored trip survives shutdown.
     */
    override fun onSdkShutdown(context: Context) {
    }

    override fun onReset() {
    }

    /**
     * Starts a trip. In order, it refuses if one is already stored, checks precise location on
     * Android S and above, fetches a location, then asks the server to create the trip.
     */
    fun startTrip(
        destinationId: String,
        destinationType: JourneyDestinationType,
        metadata: Map<String, String>,
        callback: ((Result<Journey, PilgrimTripException>) -> Unit)?,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // At most one trip at a time. An existing stored journey yields TripAlreadyActive
            // without any network call.
            if (PilgrimSdk.get().getCurrentJourney(context) != null) {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            Result.Err(
                                PilgrimTripException(
                                    PilgrimTripException.Reason.TripAlreadyActive
                                )
                            )
                        )
                    }
                }
                return@launch
            }

            // On Android S and above a trip needs the precise location permission
            if (DeviceUtils.hasAndroidSAndAbove() &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            Result.Err(
                                PilgrimTripException(
                                    PilgrimTripException.Reason.PreciseLocationPermissionDenied
                                )
                            )
                        )
                    }
                }
                return@launch
            }

            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            // The result from fetchLocation is checked with isOk below. When it fails, its err is
            // passed on inside LocationNotAvailable.
            val locationResult =
                LocationAuth.fetchLocation(
                    context,
                    locationClient,
                    services.configUpdater,
                    services.logger,
                )
            if (locationResult.isOk) {
                // The try also covers the two non-null assertions, so an ok result without a
                // lastLocation ends as Other(e) rather than crashing the coroutine.
                try {
                    val location = FoursquareLocation(locationResult.getOrNull()!!.lastLocation!!)

                    val apiCall =
                        services.apiExecutor.execute(
                            requestsInstance().startTripRequest(
                                destinationId,
                                destinationType,
                                location,
                                metadata,
                            )
                        )

                    val response = apiCall.result
                    if (apiCall.isSuccessful && response != null) {
                        // The journey is saved and notified before the callback is launched, so
                        // the caller can read it back with getCurrentJourney as soon as it
                        // receives Ok.
                        val journey =
                            Journey(
                                response.tripId,
                                response.status,
                                response.venue,
                                response.destination,
                                response.startTime,
                                response.eta,
                            )
                        Journey.saveCurrentTrip(context, journey)
                        services.core.notificationHandler.handleJourneyUpdate(context, journey)
                        callback?.apply {
                            MainScope().launch { this@apply.invoke(Result.Ok(journey)) }
                        }
                    } else {
                        // A failed call or a missing result both report NetworkError.
                        callback?.apply {
                            MainScope().launch {
                                this@apply.invoke(
                                    Result.Err(
                                        PilgrimTripException(
                                            PilgrimTripException.Reason.NetworkError
                                        )
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    services.logger.log(
                        LogLevel.ERROR,
                        e.message,
                        e
                    )
                    callback?.apply {
                        MainScope().launch {
                            this@apply.invoke(
                                Result.Err(
                                    PilgrimTripException(
                                        PilgrimTripException.Reason.Other(e)
                                    )
                                )
                            )
                        }
                    }
                }
            } else {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            Result.Err(
                                PilgrimTripException(
                                    PilgrimTripException.Reason.LocationNotAvailable(
                                        locationResult.err
                                    )
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Cancels the stored trip on the server. No location is needed, and the trip ends with
     * CANCELED status through handleTripResponse.
     */
    fun cancelTrip(callback: ((PilgrimTripException?) -> Unit)?) {
        // A new scope is created for each call and nothing in this class cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            val currentJourney = PilgrimSdk.get().getCurrentJourney(context)
            // With no stored trip, the callback receives TripNotActive and no request is sent.
            if (currentJourney == null) {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            PilgrimTripException(PilgrimTripException.Reason.TripNotActive)
                        )
                    }
                }
                return@launch
            }

            val apiCall =
                services.apiExecutor.execute(
                    requestsInstance().cancelTripRequest(currentJourney.tripId)
                )

            handleTripResponse(currentJourney, Journey.Status.CANCELED, apiCall, callback)
        }
    }

    /**
     * Checks in at the destination with a fresh location and the user id. On success the trip ends
     * as COMPLETED, the same final status completeTrip uses.
     */
    fun checkinTrip(callback: ((PilgrimTripException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val currentJourney = PilgrimSdk.get().getCurrentJourney(context)
            if (currentJourney == null) {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            PilgrimTripException(PilgrimTripException.Reason.TripNotActive)
                        )
                    }
                }
                return@launch
            }

            // Location is fetched the same way as in startTrip, so a location failure gives
            // LocationNotAvailable carrying the fetch error.
            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            val locationResult =
                LocationAuth.fetchLocation(
                    context,
                    locationClient,
                    services.configUpdater,
                    services.logger,
                )
            if (locationResult.isOk) {
                // Exceptions from the location unwraps, userId() or the request are logged at
                // ERROR and reported as Other(e).
                try {
                    val location = FoursquareLocation(locationResult.getOrNull()!!.lastLocation!!)
                    val userId = services.userSettings.userId()

                    val apiCall =
                        services.apiExecutor.execute(
                            requestsInstance().checkinTripRequest(
                                currentJourney.tripId,
                                location,
                                userId,
                            )
                        )

                    handleTripResponse(currentJourney, Journey.Status.COMPLETED, apiCall, callback)
                } catch (e: Exception) {
                    services.logger.log(LogLevel.ERROR, e.message, e)
                    callback?.apply {
                        MainScope().launch {
                            this@apply.invoke(
                                PilgrimTripException(PilgrimTripException.Reason.Other(e))
                            )
                        }
                    }
                }
            } else {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            PilgrimTripException(
                                PilgrimTripException.Reason.LocationNotAvailable(locationResult.err)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Same flow as cancelTrip, but it sends a complete request and the notified journey carries
     * COMPLETED status.
     */
    fun completeTrip(callback: ((PilgrimTripException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val currentJourney = PilgrimSdk.get().getCurrentJourney(context)
            if (currentJourney == null) {
                callback?.apply {
                    MainScope().launch {
                        this@apply.invoke(
                            PilgrimTripException(PilgrimTripException.Reason.TripNotActive)
                        )
                    }
                }
                return@launch
            }

            val apiCall =
                services.apiExecutor.execute(
                    requestsInstance().completeTripRequest(currentJourney.tripId)
                )

            handleTripResponse(currentJourney, Journey.Status.COMPLETED, apiCall, callback)
        }
    }
}
