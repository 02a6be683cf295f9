/*
 * Shows the state of one journey on a map, with status text and three buttons, driven by
 * PilgrimSdk and the trip stored in UserSettings. updateUI redraws from that stored trip once a
 * second while resumed, on each preference change that UserSettings reports, and once the map is
 * ready. Location reads run in background coroutines, which post camera and marker changes back to
 * the main thread. The left button either opens the place picker, whose venue onActivityResult
 * turns into a journey, or completes the current journey. Cancel and check-in call the SDK
 * directly.
 */
package com.ixtaren.pilgrimdemo.main.trip

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.ixtaren.api.types.JourneyDestinationType
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimTripException
import com.ixtaren.pilgrimdemo.R
import com.ixtaren.pilgrimdemo.base.BaseFragment
import com.ixtaren.pilgrimdemo.base.FragmentDefaults
import com.ixtaren.pilgrimdemo.main.MainActivity
import com.ixtaren.pilgrimdemo.util.UserSettings
import com.ixtaren.pilgrimdemo.util.launchPeriodicAsync
import com.ixtaren.placepicker.ui.PlacePickerActivity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.log10

/**
 * Implements OnMapReadyCallback so that getMapAsync in onViewCreated can deliver the map to
 * onMapReady.
 */
class TripFragment : BaseFragment(FragmentDefaults.DEFAULT_DELEGATE), OnMapReadyCallback {
    companion object {
        /**
         * Request code that onActivityResult matches to recognize the place picker's result.
         */
        private const val REQUEST_PLACE_PICKER = 1

        /**
         * Takes no arguments; all state comes from UserSettings and the SDK at run time.
         */
        fun newInstance(): TripFragment {
            return TripFragment()
        }
    }

    /**
     * Set in onViewCreated, which runs before onResume and onPause use it.
     */
    private lateinit var userSettings: UserSettings
    /**
     * Handle to the once-a-second refresh started in onResume. It is null until the first resume
     * and still holds the cancelled job after onPause.
     */
    private var refreshJob: Deferred<Unit>? = null
    /**
     * Null until onMapReady, so the safe calls skip camera moves made before then.
     */
    private var map: GoogleMap? = null
    /**
     * The one destination pin on the map, or null until a journey first draws one.
     */
    private var marker: Marker? = null

    /**
     * Held in a field so the same instance can be unregistered later.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        updateUI()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must hold the map fragment and every view that onViewCreated and updateUI
        // look up by id, or the casts and !! lookups throw.
        return inflater.inflate(R.layout.fragment_main_h_target, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userSettings = UserSettings(requireContext())
        // The cast assumes the layout's R.id.map child is a SupportMapFragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Asynchronous: the map arrives later through onMapReady, not by the time this returns.
        mapFragment.getMapAsync(this)

        // btnLeft's label, set by updateUI, tells which of onCompleteClick's two actions a tap
        // takes.
        requireView().findViewById<AppCompatButton>(R.id.btnLeft)!!.setOnClickListener { onCompleteClick(it) }
        requireView().findViewById<AppCompatButton>(R.id.btnCancel)!!.setOnClickListener { onCancelClick(it) }
        requireView().findViewById<AppCompatButton>(R.id.btnCheckin)!!.setOnClickListener { onCheckinClick(it) }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored first so that the updateUI call at the end of this method can move the camera.
        map = googleMap
        // Location permission must already be granted here, or the Maps SDK throws a
        // SecurityException.
        googleMap.isMyLocationEnabled = true
        // The camera is positioned by updateUI on every refresh, so user panning and zooming are
        // turned off.
        googleMap.uiSettings.isScrollGesturesEnabled = false
        googleMap.uiSettings.isZoomGesturesEnabled = false
        // The built-in button is hidden because updateUI already centers on the user when there is
        // no journey.
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        // Earlier refreshes skipped the camera because map was still null.
        updateUI()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume and uses the same listener instance.
        userSettings.unregisterListener(preferenceListener)
        // Stops the periodic refresh so it does not touch views while paused.
        refreshJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // It is registered on every resume and removed on every pause, so it is never registered
        // twice.
        userSettings.registerListener(preferenceListener)
        // Redraws every 1000 ms on the main thread while resumed, so the ETA and camera stay
        // current. onPause cancels it.
        refreshJob = CoroutineScope(Dispatchers.Main).launchPeriodicAsync(TimeUnit.SECONDS.toMillis(1)) {
            updateUI()
        }
    }

    /**
     * Asks the SDK to check in on the current journey, and the callback passes its outcome to
     * showError with the check-in error title.
     */
    private fun onCheckinClick(view: View) {
        // A null exception means success, which showError treats as the journey ending.
        PilgrimSdk.get().checkinJourney { exception: PilgrimTripException? ->
            showError(R.string.activity_main_checkin_error, exception)
        }
    }

    private fun onCancelClick(view: View) {
        // Cancels the current journey. As with check-in, a null exception ends the journey locally
        // through showError, and a failure shows the cancel error title.
        PilgrimSdk.get().cancelJourney { exception: PilgrimTripException? ->
            showError(R.string.activity_main_cancel_error, exception)
        }
    }

    private fun onCompleteClick(view: View) {
        // One button serves two purposes. With no current journey it picks a destination,
        // otherwise it completes the journey.
        if (PilgrimSdk.get().getCurrentJourney(requireContext()) == null) {
            // Both credentials come from the default shared preferences. A missing key falls back
            // to the given default, which the emptiness check below rejects.
            val clientId = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("PILGRIM_SDK_CLIENT_ID", "")
            val clientSecret = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("PILGRIM_SDK_CLIENT_SECRET", "")
            // Without both stored credentials the tap does nothing.
            if (!clientId.isNullOrEmpty() && !clientSecret.isNullOrEmpty()) {
                // The place picker gets the stored credentials and sends back the chosen venue.
                val placePickerIntent = PlacePickerActivity.newIntent(
                    context = requireContext(),
                    clientId = clientId,
                    clientSecret = clientSecret
                )
                // The picked venue arrives in onActivityResult under REQUEST_PLACE_PICKER.
                startActivityForResult(placePickerIntent, REQUEST_PLACE_PICKER)
            }
        } else {
            // Reached only when getCurrentJourney returns a journey; the outcome goes through
            // showError with the complete error title.
            PilgrimSdk.get().completeJourney { exception: PilgrimTripException? ->
                showError(R.string.activity_main_complete_error, exception)
            }
        }
    }

    /**
     * Shows [e] in a dialog titled [title], or, when there is no error, tells the activity
     * that the journey has ended and clears the stored journey.
     */
    private fun showError(@StringRes title: Int, e: PilgrimTripException?) {
        // A non-null exception leaves the stored journey untouched.
        if (e != null) {
            // The title names the failed action, and the message embeds the SDK's error text.
            AlertDialog.Builder(requireContext())
                .setTitle(getString(title))
                .setMessage(getString(R.string.journey_error, e.message))
                .setNeutralButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        } else {
            (requireActivity() as? MainActivity)?.onJourneyFinished()
            // With the stored trip cleared, the next updateUI shows the no-journey state, at the
            // latest one tick later while resumed.
            userSettings.saveCurrentTrip(null)
        }
    }

    /**
     * Reads the stored trip once and sets every view from that snapshot, so text and buttons agree
     * within one pass. Map work runs in background coroutines that finish later.
     */
    private fun updateUI() {
        // The trip stored in userSettings decides what is shown here, not the SDK's
        // getCurrentJourney.
        val journey = userSettings.currentTrip
        if (journey == null) {
            requireView().findViewById<TextView>(R.id.tvStatus)!!.text = getString(R.string.journey_status_no_journey)
            requireView().findViewById<TextView>(R.id.tvDestination)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvStart)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvETA)!!.visibility = View.GONE
            // Cancel and check-in stay disabled because there is no journey to act on.
            requireView().findViewById<TextView>(R.id.btnCancel)!!.isEnabled = false
            requireView().findViewById<TextView>(R.id.btnCheckin)!!.isEnabled = false
            // The left button offers to start, matching onCompleteClick's no-journey branch.
            requireView().findViewById<AppCompatButton>(R.id.btnLeft)!!.setText(R.string.activity_main_start_cta)

            // Center the map on the user's current location
            CoroutineScope(Dispatchers.IO).launch {
                // Without permission or a cached fix, the camera stays where it is.
                val currentLocation = getUserLocation() ?: return@launch
                // newLatLngZoom both centers the camera and sets the zoom, so a zoom left by an
                // earlier journey's bounds is replaced.
                val update = CameraUpdateFactory.newLatLngZoom(LatLng(currentLocation.latitude, currentLocation.longitude), 17f)
                // The map and marker are changed only on the main thread.
                MainScope().launch {
                    // If onMapReady has not run, the safe call drops the move.
                    map?.moveCamera(update)
                    // With no journey, the destination marker from an earlier journey is removed.
                    marker?.remove()
                }
            }
            // Required so the shared button-label code below never runs without a journey.
            return
        } else {
            // Turns an underscore-separated status name into words, for example IN_PROGRESS
            // becomes "In Progress".
            requireView().findViewById<TextView>(R.id.tvStatus)!!.text = getString(R.string.journey_status, journey.status.toString().split("_").map { it.substring(0, 1).toUpperCase(Locale.ROOT) + it.substring(1).toLowerCase(Locale.ROOT) }.joinToString(" "))
            requireView().findViewById<TextView>(R.id.tvDestination)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvDestination)!!.text = getString(R.string.journey_destination, journey.destinationVenue?.name)
            requireView().findViewById<TextView>(R.id.tvStart)!!.visibility = View.VISIBLE
            // Date takes journey.start and journey.eta as epoch milliseconds, and the string
            // resources decide the format.
            requireView().findViewById<TextView>(R.id.tvStart)!!.text = getString(R.string.journey_start, Date(journey.start))
            requireView().findViewById<TextView>(R.id.tvETA)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvETA)!!.text = getString(R.string.journey_eta, Date(journey.eta))
            // Cancel and check-in can be used only while the journey is in progress.
            requireView().findViewById<TextView>(R.id.btnCancel)!!.isEnabled = journey.status.isInProgress
            requireView().findViewById<TextView>(R.id.btnCheckin)!!.isEnabled = journey.status.isInProgress

            CoroutineScope(Dispatchers.IO).launch {
                // As in the no-journey branch, a missing permission or a missing fix leaves the
                // map as it is.
                val currentLocation = getUserLocation() ?: return@launch
                val currentLatLng = LatLng(currentLocation.latitude, currentLocation.longitude)
                // A journey without a destination venue leaves the camera and marker unchanged.
                val destinationLocation = journey.destinationVenue?.let {
                    // Serves only as a coordinate holder so distanceTo can be used.
                    Location("").apply {
                        latitude = it.location.lat
                        longitude = it.location.lng
                    }
                } ?: return@launch
                // Kept as a LatLng beside the Location, because the bounds and the marker need map
                // coordinates while distanceTo needs a Location.
                val destinationLatLng = LatLng(destinationLocation.latitude, destinationLocation.longitude)
                // Straight-line distance in meters.
                val distanceMeters = currentLocation.distanceTo(destinationLocation)
                // The bounds span both points so that the camera fits the user and the destination
                // together.
                val bounds = LatLngBounds.builder().include(destinationLatLng).include(currentLatLng).build()
                // Camera padding in pixels grows with the log of the distance, so far destinations
                // keep a modest margin. For example, 100 m gives 50 px, 1000 m gives 75 px and 10
                // km gives 100 px; 1 m or less gives none.
                val update = CameraUpdateFactory.newLatLngBounds(bounds, (25 * log10(distanceMeters.coerceAtLeast(1f))).toInt())
                MainScope().launch {
                    // moveCamera jumps without animation, so the once-a-second refresh does not
                    // queue camera animations.
                    map?.moveCamera(update)

                    marker?.remove()
                    // Replaces the previous marker so only one destination pin is shown.
                    marker = map?.addMarker(MarkerOptions().position(destinationLatLng))
                }
            }
        }

        // Reached only when a journey exists, because the null branch returns early, so journey is
        // non-null here.
        requireView().findViewById<AppCompatButton>(R.id.btnLeft)!!
            .setText(if (journey.status.isInProgress) getString(R.string.activity_main_complete_cta) else getString(R.string.activity_main_start_cta))
    }

    /**
     * Returns null without fine location permission, when the provider has no last known
     * location, or when the task fails.
     */
    private suspend fun getUserLocation(): Location? = coroutineScope {
        // Only fine location permission is checked; without it the location client is never asked.
        if (ContextCompat.checkSelfPermission(requireActivity().applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return@coroutineScope null
        }
        // Bridges the Task callback into the coroutine. A failed task resumes with null, so the
        // callers' launched coroutines do not fail.
        suspendCoroutine<Location?> { continuation ->
            LocationServices.getFusedLocationProviderClient(requireContext())
                .lastLocation
                .addOnCompleteListener { task: Task<Location> ->
                    if (task.isSuccessful) {
                        continuation.resume(task.result)
                    } else {
                        continuation.resume(null)
                    }
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PLACE_PICKER) {
            // A missing intent, a missing venue extra or a venue without an id starts no journey.
            val venue = data?.getParcelableExtra<com.ixtaren.placepicker.models.Venue>("fsq_venue")
            // The venue id becomes the journey's destination, passed to the SDK as a VENUE-type
            // target.
            venue?.id?.let {
                // On success the activity is notified, and on failure an error dialog is shown.
                PilgrimSdk.get().startJourney(it, JourneyDestinationType.VENUE) { result ->
                    if (result.isErr()) {
                        // The failure dialog shows the start error title and the error's message.
                        AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.journey_start_error))
                            .setMessage(getString(R.string.journey_error, result.getErr()?.message))
                            .setNeutralButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                            .show()
                    } else {
                        (requireActivity() as? MainActivity)?.onJourneyStarted()
                    }
                }
            }
        }
    }
}
