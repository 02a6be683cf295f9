/*
 * Builds every server request the SDK makes as a NetworkRequest: each builder names a path, the
 * reply type and the body fields, and post turns them into a POST whose URL carries the consumer
 * key and secret as query parameters and whose body is the JSON of the fields in the order given.
 * Trip actions put the URL-encoded trip id in the path. One shared instance is made by init and
 * read through instance, and the base URL is worked out anew for each request.
 */
package com.ixtaren.internal.network.request

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Empty
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.JourneyDestinationType
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.api.types.Trail
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.CurrentLocationResponse
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.network.response.StartTripResponse
import com.ixtaren.internal.network.response.UpdateTripResponse
import com.ixtaren.internal.network.response.UserStateResponse
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.Visit
import com.ixtaren.pilgrim.VisitFeedback
import java.net.InetAddress
import java.net.URLEncoder

/**
 * Builds the SDK's requests to the server: JSON bodies (through Fson) posted to paths under the
 * server's base URL, each carrying the consumer key and secret given to PilgrimSdk.Builder.consumer.
 * The base URL is read for each request from the setting [SERVER_URL_SETTING].
 */
class Requests private constructor(
    private val context: Context,
    private val consumerKey: String?,
    private val consumerSecret: String?
) {

    /**
     * Each pair becomes one body field, and a null visitId is handed to Fson as a null value.
     */
    fun buildSendTrails(latestLocation: FoursquareLocation, visitId: String?, trails: List<Trail>): NetworkRequest<BasePilgrimResponse> =
        post("/v1/trails", BasePilgrimResponse::class.java, "ll" to latestLocation, "visitId" to visitId, "trails" to trails)

    /** [blob] is Base64 of the gzipped JSON of the location authorization and the carrier. */
    fun buildUploadTrails(trails: List<Trail>, visitId: String?, blob: String): NetworkRequest<Empty> =
        post("/v1/trails/upload", Empty::class.java, "visitId" to visitId, "trails" to trails, "blob" to blob)

    fun buildPing(location: FoursquareLocation): NetworkRequest<UserStateResponse> =
        post("/v1/ping", UserStateResponse::class.java, "ll" to location)

    /**
     * Twelve fields go into the body map in the order listed.
     */
    fun buildReportVisit(
        location: FoursquareLocation,
        visit: Visit,
        isForeground: Boolean,
        locationType: String,
        battery: Float,
        batteryState: String,
        stopDetectionAlgorithm: StopDetectionAlgorithm,
        searchRequestId: String?,
        placeChecksum: String?,
        mcc: String?,
        carrier: String?,
        trailsChecksum: String?
    ): NetworkRequest<PilgrimVisitResponse> =
        post(
            "/v1/visits", PilgrimVisitResponse::class.java,
            "ll" to location, "visit" to visit, "isForeground" to isForeground, "locationType" to locationType,
            "battery" to battery, "batteryState" to batteryState, "stopDetectionAlgorithm" to stopDetectionAlgorithm,
            "searchRequestId" to searchRequestId, "placeChecksum" to placeChecksum, "mcc" to mcc,
            "carrier" to carrier, "trailsChecksum" to trailsChecksum
        )

    /**
     * locationTime and now are taken as given rather than read here, so the caller sets both.
     */
    fun buildSearch(
        location: FoursquareLocation,
        locationType: LocationType,
        locationTime: Long,
        now: Long,
        attempt: Int,
        hasContactsPermission: Boolean,
        deviceId: String,
        notificationConfigChecksum: String?,
        hasHomeOrWork: Boolean,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): NetworkRequest<PilgrimSearch> =
        post(
            "/v1/search", PilgrimSearch::class.java,
            "ll" to location, "locationType" to locationType, "locationTime" to locationTime, "now" to now,
            "attempt" to attempt, "hasContactsPermission" to hasContactsPermission, "deviceId" to deviceId,
            "notificationConfigChecksum" to notificationConfigChecksum, "hasHomeOrWork" to hasHomeOrWork,
            "stopDetectionAlgorithm" to stopDetectionAlgorithm
        )

    /**
     * Like buildSearch it sends now and attempt, but with the foreground flag and none of the
     * search settings.
     */
    fun buildPingCurrent(location: FoursquareLocation, now: Long, attempt: Int, isInForeground: Boolean, deviceId: String): NetworkRequest<CurrentLocationResponse> =
        post(
            "/v1/location/current", CurrentLocationResponse::class.java,
            "ll" to location, "now" to now, "attempt" to attempt, "isForeground" to isInForeground, "deviceId" to deviceId
        )

    /** [checksum] is that of the geofences the SDK holds, or null. */
    fun fetchGeofences(location: FoursquareLocation, checksum: String?): NetworkRequest<FetchGeofencesResponse> =
        post("/v1/geofences", FetchGeofencesResponse::class.java, "ll" to location, "checksum" to checksum)

    /**
     * metadata goes in as a map under its own field, beside the destination and the location.
     */
    fun startTripRequest(
        destinationId: String,
        destinationType: JourneyDestinationType,
        location: FoursquareLocation,
        metadata: Map<String, String>
    ): NetworkRequest<StartTripResponse> =
        post(
            "/v1/trips", StartTripResponse::class.java,
            "destinationId" to destinationId, "destinationType" to destinationType, "ll" to location, "metadata" to metadata
        )

    /**
     * tripPath puts the encoded trip id in the path: a trip id a/b gives /v1/trips/a%2Fb/update.
     */
    fun updateTripRequest(tripId: String, location: FoursquareLocation): NetworkRequest<UpdateTripResponse> =
        post(tripPath(tripId, "update"), UpdateTripResponse::class.java, "ll" to location)

    /**
     * Cancel and complete send no fields, so their body comes from an empty map.
     */
    fun cancelTripRequest(tripId: String): NetworkRequest<BasePilgrimResponse> =
        post(tripPath(tripId, "cancel"), BasePilgrimResponse::class.java)

    fun checkinTripRequest(tripId: String, location: FoursquareLocation, userId: String?): NetworkRequest<BasePilgrimResponse> =
        post(tripPath(tripId, "checkin"), BasePilgrimResponse::class.java, "ll" to location, "userId" to userId)

    fun completeTripRequest(tripId: String): NetworkRequest<BasePilgrimResponse> =
        post(tripPath(tripId, "complete"), BasePilgrimResponse::class.java)

    /** The daily check-in that fetches the SDK's settings. */
    fun createStillSailingRequest(): NetworkRequest<BasePilgrimResponse> =
        post("/v1/stillsailing", BasePilgrimResponse::class.java)

    /** [actualVenueId] names the venue the user was really at, if the visit's was wrong. */
    fun buildVisitFeedback(visitId: String?, feedback: VisitFeedback, actualVenueId: String?): NetworkRequest<Empty> =
        post("/v1/visits/feedback", Empty::class.java, "visitId" to visitId, "feedback" to feedback, "actualVenueId" to actualVenueId)

    fun buildEvents(events: List<PilgrimEvent>): NetworkRequest<Empty> = post("/v1/events", Empty::class.java, "events" to events)

    /** What the SDK collected from [since] on: how many locations it got and activities the user entered. */
    fun buildReport(since: Long, locations: Int, motionEvents: Int): NetworkRequest<Empty> =
        post("/v1/report", Empty::class.java, "since" to since, "locations" to locations, "motionEvents" to motionEvents)

    /** [blob] is Base64 of the gzipped JSON of the geofence events. */
    fun buildGeofenceEvents(blob: String): NetworkRequest<Empty> = post("/v1/geofences/events", Empty::class.java, "blob" to blob)

    /**
     * URL-encodes the id so characters such as / or ? stay inside one path segment.
     */
    private fun tripPath(tripId: String, action: String) = "/v1/trips/" + encode(tripId) + "/" + action

    private fun <T : FoursquareType> post(path: String, resultType: Class<T>, vararg body: Pair<String, Any?>): NetworkRequest<T> {
        // A null key or secret goes out as an empty parameter; both are URL-encoded, so reserved
        // characters in them do not break the query.
        val url = baseUrl(context) + path + "?client_id=" + encode(consumerKey ?: "") + "&client_secret=" + encode(consumerSecret ?: "")
        // linkedMapOf keeps the pairs in the order given, and a later pair with the same key
        // replaces the earlier value in that first position.
        return NetworkRequest("POST", url, Fson.toJson(linkedMapOf(*body)), resultType)
    }

    /**
     * UTF-8 is a charset every Java platform supports.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        /**
         * The setting that holds the server's base URL: a system property of this name, else the SDK
         * preference of this name, else port [DEFAULT_PORT] on this machine's loopback address.
         */
        const val SERVER_URL_SETTING = PilgrimPreferences.KEY_SERVER_URL
        // Used only when neither the system property nor the preference is set.
        const val DEFAULT_PORT = 8765

        /** The requests made by [init], or null before it. */
        @JvmStatic
        var instance: Requests? = null
            // Only init can replace it, and each call makes a new instance.
            private set

        @JvmStatic
        fun init(context: Context, consumerKey: String?, consumerSecret: String?) {
            // Keeps the application context, which outlives any activity or service passed in; a
            // repeated call replaces the instance.
            instance = Requests(context.applicationContext, consumerKey, consumerSecret)
        }

        @JvmStatic
        fun baseUrl(context: Context): String {
            // The system property wins over the stored preference; the setting is read on each
            // call, so a change applies to the next request.
            val setting = System.getProperty(SERVER_URL_SETTING)
                ?: context.getSharedPreferences(PilgrimPreferences.NAME, Context.MODE_PRIVATE).getString(SERVER_URL_SETTING, null)
            if (setting != null) {
                // Trailing slashes go because every path starts with one: a setting ending in a
                // slash would otherwise give two before v1.
                return setting.trimEnd('/')
            }
            val loopback = InetAddress.getLoopbackAddress().hostAddress!!
            // An IPv6 loopback contains colons and is put in brackets so they are not read as the
            // port separator; an IPv4 one is used as is.
            return "http://" + (if (loopback.contains(':')) "[$loopback]" else loopback) + ":" + DEFAULT_PORT
        }
    }
}
