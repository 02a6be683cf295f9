/*
 * Holds the state of a visit details screen and updates it from three sources: a chosen
 * PilgrimVisit with its segments from the database, a one-off current location from the SDK
 * wrapper, and the user's confirm or deny choice. showVisit must run first for reloadVisit,
 * confirmVisit and getUserState(false) to do anything, since they read the stored currentVisit.
 * Each change goes through updateState as an immutable State copy, and finished work is announced
 * through DetailsAction events.
 */
package com.ixtaren.pilgrimdemo.main.timeline.details

import com.ixtaren.api.types.Category
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.CurrentLocation
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.UserState
import com.ixtaren.pilgrimdemo.R
import com.ixtaren.pilgrimdemo.base.ViewEvent
import com.ixtaren.pilgrimdemo.base.ViewState
import com.ixtaren.pilgrimdemo.base.ViewStateContainer
import com.ixtaren.pilgrimdemo.database.AppDatabase
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsAdapter
import com.ixtaren.pilgrimdemo.model.GeofenceVisit
import com.ixtaren.pilgrimdemo.model.OtherVenue
import com.ixtaren.pilgrimdemo.model.PilgrimVisit
import com.ixtaren.pilgrimdemo.model.Segment
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper
import com.ixtaren.pilgrimdemo.util.UserSettings
import com.ixtaren.pilgrimdemo.util.epochMillisToLocalDate
import com.ixtaren.pilgrimdemo.util.photoToString
import com.ixtaren.pilgrimdemo.util.subscribeSingleV1
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class VisitDetailsViewModel(
    val database: AppDatabase,
    private val pilgrimWrapper: PilgrimSdkWrapper,
    private val userSettings: UserSettings
) : ViewStateContainer.StateViewModel<VisitDetailsViewModel.State, ViewEvent>() {

    /**
     * The visit last passed to showVisit; null until then, so the methods that read it do nothing
     * or return null.
     */
    private var currentVisit: PilgrimVisit? = null

    override fun createInitialState(): State = State()

    // Inserts a date header before the first visit and wherever the day changes; an empty list
    // empties the visits.
    private fun groupVisits(list: List<GeofenceVisit>) {
        if (list.isNotEmpty()) {
            // Only neighbours are compared, so Mon, Mon, Tue gives [Mon header, v1, v2, Tue
            // header, v3], while Mon, Tue, Mon gives three headers; the guard below keeps index +
            // 1 in range.
            val grouped = mutableListOf<GeofenceVisitsAdapter.ListItem>(GeofenceVisitsAdapter.DateItem(list[0].enter))
            list.forEachIndexed { index, item ->
                grouped.add(item)
                if (item != list.last()) {
                    if (list[index + 1].enter.epochMillisToLocalDate() != item.enter.epochMillisToLocalDate()) {
                        grouped.add(GeofenceVisitsAdapter.DateItem(list[index + 1].enter))
                    }
                }
            }
            updateState { it.withVisits(grouped) }
        } else {
            updateState { it.withVisits(emptyList()) }
        }
    }

    /**
     * Reapplies the stored visit, which picks up the confirmation fields that confirmVisit set on
     * the same object.
     */
    fun reloadVisit() {
        currentVisit?.let { visit ->
            updateState { it.withVisit(visit) }
        }
    }

    /**
     * With useSdk false the answer comes from the stored visit, or null if none is shown;
     * otherwise it comes from the wrapper's current user state.
     */
    fun getUserState(useSdk: Boolean): UserState? {
        if (!useSdk) {
            return currentVisit?.userState
        } else {
            return pilgrimWrapper.getUserState()?.state
        }
    }

    fun getUserStateChangeComponents(useSdk: Boolean): String? {
        return if (!useSdk) {
            currentVisit?.userStateChangedComponents
        } else {
            return userSettings.getUserStateChangeComponents()
        }
    }

    /**
     * Changes the stored visit in place, sends feedback through the wrapper, then saves on the io
     * scheduler; ConfirmVisit is sent only after the save succeeds, a failed save is only logged,
     * and State is untouched here.
     */
    fun confirmVisit(confirmed: Boolean) {
        currentVisit?.let { visit ->
            visit.hasBeenConfirmedOrDenied = true
            visit.confirmationValue = confirmed

            pilgrimWrapper.leaveVisitFeedback(visit, confirmed)

            subscriptions = addTo(subscriptions, Single.fromCallable { database.pilgrimVisitDao.save(visit) }
                .subscribeOn(Schedulers.io())
                .subscribeSingleV1(
                    { sendEvent(DetailsAction.ConfirmVisit(visit.pilgrimVisitId, confirmed)) },
                    ConfirmErrorLogger
                ))
        }
    }

    fun trackLocation(hasLocationPermission: Boolean) {
        if (hasLocationPermission) {
            // A request is made only with the permission, so the flag is set as it starts.
            updateState { it.withLocationPermission(true) }
            // A received location rebuilds the visit and visits, and an error sets the error
            // fields.
            subscriptions = addTo(subscriptions, observeLocation().subscribe(
                { location -> onLocationReceived(hasLocationPermission, location) },
                { throwable -> onLocationError(throwable) }
            ))
        } else {
            updateState(ClearPermissionUpdate)
        }
    }

    /**
     * Because of defer, the wrapper is called on each subscription rather than when the stream is
     * built, and subscribeOn runs that call on the io scheduler.
     */
    fun observeLocation(): rx.Observable<CurrentLocation> = rx.Observable.defer { fetchLocation() }.subscribeOn(rx.schedulers.Schedulers.io())

    /**
     * Turns the wrapper's result object into a one-item stream or an error stream, so a failure
     * reaches onLocationError.
     */
    private fun fetchLocation(): rx.Observable<CurrentLocation> = pilgrimWrapper.getCurrentLocation().let { result ->
        if (result.isOk) rx.Observable.just(result.result)
        else rx.Observable.error(result.err)
    }

    /**
     * Stores the visit for the other methods and shows it at once, then loads its segments by
     * arrival time; a failed load is only logged and the earlier segments stay.
     */
    fun showVisit(visit: PilgrimVisit) {
        currentVisit = visit
        updateState { it.withVisit(visit) }

        subscriptions = addTo(subscriptions, database.segmentDao.getSegmentsAt(visit.arrival)
            .subscribeOn(Schedulers.io())
            .subscribeSingleV1(
                {(updateState { state -> state.withSegments(it) }) },
                SegmentsErrorLogger
            ))
    }

    private fun onLocationReceived(locationPermission: Boolean, location: CurrentLocation?) {
        // A null location changes nothing and sends no LocationReady. A location clears an earlier
        // error.
        location?.let {
            updateState { it.withLocationPermission(locationPermission).withErrorOccurred(false) }
            // The page now shows the visit built from the current place, but currentVisit is
            // unchanged, so reloadVisit brings back the visit from showVisit.
            updateState { it.withLocation(location, userSettings.getUserStateChangeComponents()) }

            // Each matched geofence becomes a GeofenceVisit entering at the event's timestamp,
            // keyed by venue id or else by geofence id; groupVisits then adds the day headers.
            groupVisits(it.matchedGeofences.map {
                // Mask 269 leaves the id (a random one), dwell, exit and radius to their defaults.
                GeofenceVisit(
                    null,
                    it.timestamp,
                    null,
                    null,
                    it.id,
                    it.venueId ?: it.id,
                    // fall back to the event's private name field when no venue is attached
                    it.venue?.name ?: GeofenceEvent::class.java.getDeclaredField("name")
                        .apply { isAccessible = true }.get(it) as String,
                    photoToString(it.venue?.primaryCategory?.image),
                    null,
                    269,
                    null
                )
            })

            // Sent last, after the permission, error flag, visit and visits are all updated.
            sendEvent(DetailsAction.LocationReady)
        }
    }

    /**
     * Stores the throwable and raises errorOccurred; hasLocationPermission keeps the true that
     * trackLocation set.
     */
    private fun onLocationError(throwable: Throwable) {
        updateState {
            it.withError(throwable)
        }

        updateState(ErrorFlagUpdate)
    }

    /**
     * ConfirmVisit carries the id and the choice of a saved confirmation; LocationReady follows a
     * processed location.
     */
    sealed class DetailsAction : ViewEvent {
        class ConfirmVisit(val visitId: String, val confirmed: Boolean) : DetailsAction()
        object LocationReady : DetailsAction()
    }

    /**
     * Every with method returns a copy. pageTitle holds either a string resource id or a venue
     * name, and error defaults to a bare Throwable rather than null, so errorOccurred is the flag
     * to test.
     */
    data class State(
        val pageTitle: Any = "",
        val arrivalTime: Long = -1,
        val departureTime: Long = -1,
        val confidence: Confidence = Confidence.NONE,
        val probability: Double = 0.0,
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val accuracy: Float = 0.0F,
        val locationType: LocationType = LocationType.NONE,
        val otherVenues: List<OtherVenue> = emptyList(),
        val category: Category? = null,
        val superVenues: List<String> = emptyList(),
        val segments: List<Segment> = emptyList(),
        val hasLocationPermission: Boolean = false,
        val currentVisitId: String = "",
        val visits: List<GeofenceVisitsAdapter.ListItem> = emptyList(),
        val errorOccurred: Boolean = false,
        val confirmed: Boolean = false,
        val confirmAttempted: Boolean = false,
        val error: Throwable = Throwable(),
        val userStateVisits: List<String> = emptyList()
    ) : ViewState {
        fun withLocation(
            currentLocation: CurrentLocation,
            userStateChangedComponents: String
        ): State {
            // Reads the user state from the PilgrimSdk singleton at call time, not through the
            // wrapper.
            return withVisit(
                PilgrimVisit(
                    currentLocation.currentPlace,
                    PilgrimSdk.get().getUserState()?.state,
                    userStateChangedComponents
                )
            )
        }

        fun withSegments(segments: List<Segment>): State = copy(segments = segments)

        /**
         * Replaces only the fields taken from the visit; segments, visits, permission and error
         * fields carry over.
         */
        fun withVisit(visit: PilgrimVisit): State {
            val locationType = visit.type
            // Example: a WORK visit gets R.string.my_work whatever its venue name, and a venue
            // visit with no name gets an empty title.
            val title: Any = when (locationType) {
                LocationType.HOME -> R.string.my_home
                LocationType.WORK -> R.string.my_work
                else -> visit.venueName ?: ""
            }

            // A null probability, latitude, longitude or accuracy becomes zero, and other venues
            // are ordered most probable first.
            return copy(
                pageTitle = title,
                arrivalTime = visit.arrival,
                currentVisitId = visit.pilgrimVisitId,
                departureTime = visit.departure,
                confidence = visit.confidence,
                probability = visit.probability ?: 0.0,
                latitude = visit.latitude ?: 0.0,
                longitude = visit.longitude ?: 0.0,
                accuracy = visit.accuracy ?: 0.0F,
                locationType = visit.type,
                otherVenues = visit.otherPossibleVenues.sortedByDescending { it.probability },
                category = visit.category,
                superVenues = visit.supervenues,
                confirmAttempted = visit.hasBeenConfirmedOrDenied,
                confirmed = visit.confirmationValue
            )
        }

        fun withError(error: Throwable): State = copy(error = error)

        fun withLocationPermission(hasPermission: Boolean): State =
            copy(hasLocationPermission = hasPermission)

        fun withErrorOccurred(occurred: Boolean): State = copy(errorOccurred = occurred)

        fun withVisits(visits: List<GeofenceVisitsAdapter.ListItem>): State =
            copy(visits = visits)
    }
}
