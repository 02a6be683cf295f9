/*
 * Declares the SDK's server calls, each returning an ApiCall typed by what its reply holds: trail
 * sends and uploads, searches and pings around stops, visit reports and current-location checks.
 * Every call declares FailureException, so callers must handle a refusal made before any request
 * goes out.
 */
package com.ixtaren.internal.network

import app.error.FailureException
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Empty
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.api.types.Trail
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.CurrentLocationResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.network.response.UserStateResponse
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.ixtaren.internal.pilgrim.SearchHelper
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit
import java.io.UnsupportedEncodingException

/**
 * The SDK's calls to the server. Each refuses with FailureException when it must not reach the
 * server now (no network, a server-required sleep, ...).
 */
interface NetworkPilgrimApi {
    @Throws(FailureException::class)
    fun sendTrails(latestLocation: FoursquareLocation, visitId: String?, trails: List<Trail>): ApiCall<BasePilgrimResponse>

    @Throws(FailureException::class)
    fun uploadTrails(trails: List<Trail>, visitId: String?, includeCarrier: Boolean): ApiCall<Empty>

    /**
     * Also declares UnsupportedEncodingException, as do pingForSearch and pingCurrentLocation, so
     * callers of these three handle it besides FailureException.
     */
    @Throws(FailureException::class, UnsupportedEncodingException::class)
    fun search(
        lastLocation: FoursquareLocation,
        isBatteryOk: Boolean,
        logEntry: PilgrimLogEntry,
        category: LocationType,
        hasContactsPermission: Boolean
    ): ApiCall<PilgrimSearch>

    @Throws(FailureException::class)
    fun ping(lastKnownLocation: FoursquareLocation): ApiCall<UserStateResponse>

    /**
     * searchRequestId and trailsChecksum are nullable, so a visit can be reported without a search
     * id or a trail checksum.
     */
    @Throws(FailureException::class)
    fun reportVisit(
        location: FoursquareLocation,
        visit: Visit,
        searchRequestId: String?,
        isForeground: Boolean,
        includeCarrier: Boolean,
        trailsChecksum: String?
    ): ApiCall<PilgrimVisitResponse>

    /**
     * Takes the same inputs as search plus the stop detection algorithm.
     */
    @Throws(FailureException::class, UnsupportedEncodingException::class)
    fun pingForSearch(
        latestLocation: FoursquareLocation,
        isBatteryOk: Boolean,
        logEntry: PilgrimLogEntry,
        category: LocationType,
        hasContactsPermission: Boolean,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): ApiCall<PilgrimSearch>

    @Throws(FailureException::class, UnsupportedEncodingException::class)
    fun pingCurrentLocation(
        searchHelper: SearchHelper,
        logEntry: PilgrimLogEntry,
        isInForeground: Boolean
    ): ApiCall<CurrentLocationResponse>
}
