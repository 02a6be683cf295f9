/*
 * Shows geofences on a Google map for one chosen day and, when a shape is tapped, a card
 * describing that geofence or the visit made to it. onActivityCreated gets the
 * GeofenceMapPresenter, observes its view states and one-off actions, wires the buttons and asks
 * for the map. onMapReady then builds the GeofenceOverlay, selects today and routes map taps to
 * the presenter; resume and every camera stop reload geofences. Each state redraws shapes when
 * flagged, updates the day label and shows the matching card. The date button goes through the
 * presenter, whose ShowDateDialog action opens a picker that feeds selectDate back.
 */
package com.ixtaren.pilgrimdemo.main.geofence2

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.ixtaren.pilgrimdemo.R
import com.ixtaren.pilgrimdemo.base.BaseFragment
import com.ixtaren.pilgrimdemo.base.FragmentDefaults
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt
import com.ixtaren.pilgrimdemo.base.ValueObserver
import com.ixtaren.pilgrimdemo.main.geofence.InfoDialogFragment
import com.ixtaren.pilgrimdemo.model.GeofenceVisit
import com.ixtaren.pilgrimdemo.util.DateFormats
import com.ixtaren.pilgrimdemo.util.GeofenceIcons
import com.ixtaren.pilgrimdemo.util.copyPhoto
import com.ixtaren.pilgrimdemo.util.images.ImageViewTarget
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

// The views of fragment_geofence_map, looked up by id on each access.
private val GeofenceMapFragment.fabCurrentLocation get() = requireView().findViewById<FloatingActionButton>(R.id.fabCurrentLocation)!!
private val GeofenceMapFragment.fabInfo get() = requireView().findViewById<FloatingActionButton>(R.id.fabInfo)!!
private val GeofenceMapFragment.layoutDatePicker get() = requireView().findViewById<LinearLayout>(R.id.layoutDatePicker)!!
private val GeofenceMapFragment.datePickerHolder get() = requireView().findViewById<CardView>(R.id.datePickerHolder)!!
private val GeofenceMapFragment.loadingIndicator get() = requireView().findViewById<ProgressBar>(R.id.loadingIndicator)!!
private val GeofenceMapFragment.textCurrentDay get() = requireView().findViewById<TextView>(R.id.textCurrentDay)!!
private val GeofenceMapFragment.cardViewUnvisitedGeofence get() = requireView().findViewById<CardView>(R.id.cardViewUnvisitedGeofence)!!
private val GeofenceMapFragment.cardViewVisitedGeofence get() = requireView().findViewById<CardView>(R.id.cardViewVisitedGeofence)!!
private val GeofenceMapFragment.textViewSelectedDateUnvisited get() = requireView().findViewById<TextView>(R.id.textViewSelectedDateUnvisited)!!
private val GeofenceMapFragment.textViewGeofenceRadiusUnvisited get() = requireView().findViewById<TextView>(R.id.textViewGeofenceRadiusUnvisited)!!
private val GeofenceMapFragment.textViewVenueNameUnvisited get() = requireView().findViewById<TextView>(R.id.textViewVenueNameUnvisited)!!
private val GeofenceMapFragment.imageViewCategoryUnvisited get() = requireView().findViewById<ImageView>(R.id.imageViewCategoryUnvisited)!!
private val GeofenceMapFragment.textViewGeofenceRadius get() = requireView().findViewById<TextView>(R.id.textViewGeofenceRadius)!!
private val GeofenceMapFragment.textViewGeofenceVisitDate get() = requireView().findViewById<TextView>(R.id.textViewGeofenceVisitDate)!!
private val GeofenceMapFragment.textViewVenueName get() = requireView().findViewById<TextView>(R.id.textViewVenueName)!!
private val GeofenceMapFragment.textViewEnterTime get() = requireView().findViewById<TextView>(R.id.textViewEnterTime)!!
private val GeofenceMapFragment.textViewDwellTime get() = requireView().findViewById<TextView>(R.id.textViewDwellTime)!!
private val GeofenceMapFragment.textViewExitTime get() = requireView().findViewById<TextView>(R.id.textViewExitTime)!!
private val GeofenceMapFragment.textViewDwellLabel get() = requireView().findViewById<TextView>(R.id.textViewDwellLabel)!!
private val GeofenceMapFragment.viewDwellRectangle get() = requireView().findViewById<View>(R.id.viewDwellRectangle)!!
private val GeofenceMapFragment.imageViewCategory get() = requireView().findViewById<ImageView>(R.id.imageViewCategory)!!

/**
 * Registered with the map twice: getMapAsync delivers the map to onMapReady, which then adds this
 * fragment as the camera-idle listener, so onCameraIdle can only fire after onMapReady.
 */
class GeofenceMapFragment : BaseFragment(FragmentDefaults.DEFAULT_DELEGATE), OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    companion object {
        /**
         * Takes no arguments; all state comes from the presenter.
         */
        fun create() = GeofenceMapFragment()
    }

    /**
     * Assigned in onActivityCreated and then used by every handler and observer callback below.
     */
    private lateinit var geofenceMapViewModel: GeofenceMapPresenter

    /**
     * Null until onMapReady, so the null-safe calls made on it before the map arrives do nothing.
     */
    private var mapController: GeofenceOverlay? = null

    private var googleMap: GoogleMap? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an activity it returns before getting the presenter, registering observers,
        // wiring buttons or requesting the map.
        val activity = activity ?: return

        geofenceMapViewModel = getViewModel(GeofenceMapPresenter::class.java, null)

        // Registered against viewLifecycleOwner, so states are delivered only while the fragment's
        // view exists.
        LiveDataObserversKt.observeNonNull(geofenceMapViewModel.viewStates, viewLifecycleOwner, stateObserver)

        LiveDataObserversKt.observeNonNull(geofenceMapViewModel.events, viewLifecycleOwner, eventObserver)

        // The activity captured here is passed on so showMyLocation gets an activity rather than a
        // bare view.
        fabCurrentLocation.setOnClickListener { v ->
            onCurrentLocationClick(activity, v)
        }

        layoutDatePicker.setOnClickListener {
            onDatePickerClick(it)
        }

        fabInfo.setOnClickListener {
            onInfoClick(it)
        }

        // The cast assumes the child with id map is a SupportMapFragment; getMapAsync calls
        // onMapReady on this fragment once the map is ready.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_geofence_map, container, false)
    }

    override fun onMapReady(map: GoogleMap) {
        val activity = activity ?: return
        googleMap = map

        mapController = GeofenceOverlay(map)
        // The first location call passes false; the button handler calls the same method without
        // that argument.
        mapController?.showMyLocation(activity, false)

        val currentDate = LocalDate.now()
        // Today is the first selected day; presenter states and events follow from this call.
        geofenceMapViewModel.selectDate(currentDate)

        // Circles are reported to the presenter by center and polygons by id, while a tap on empty
        // map resets the screen.
        map.setOnCircleClickListener { onCircleClick(it) }
        map.setOnPolygonClickListener { onPolygonClick(it) }
        map.setOnMapClickListener { onMapClick(it) }

        map.setOnCameraIdleListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes.
        geofenceMapViewModel.loadGeofences()
    }

    override fun onCameraIdle() {
        // The indicator is shown before the reload and hidden again only in onViewModelState, when
        // a redraw is flagged and the overlay exists.
        loadingIndicator.visibility = View.VISIBLE
        if (googleMap != null) {
            geofenceMapViewModel.loadGeofences()
        }
    }

    private fun onCircleClick(circle: Circle) {
        // The presenter receives only the circle's center LatLng and must resolve the selection
        // from it.
        geofenceMapViewModel.selectCircle(circle.center)
    }

    private fun onPolygonClick(polygon: Polygon) {
        geofenceMapViewModel.selectPolygon(polygon.id)
    }

    private fun onMapClick(clickLatLng: LatLng) {
        // The tapped position is ignored; any tap outside a shape ends the selection.
        refreshViews()
    }

    /**
     * Undoes showVisitedState and showUnvisitedState: restores the date card and buttons, removes
     * both highlights and hides both detail cards.
     */
    private fun refreshViews() {
        showDatePickerCard()
        showFloatingButtons()
        mapController?.clearSelectedCircle()
        mapController?.clearSelectedPolygon()
        hideUnvisitedGeofence()
        hideVisitedGeofence()
    }

    private fun onCurrentLocationClick(activity: FragmentActivity, view: View) {
        mapController?.showMyLocation(activity)
    }

    private fun onDatePickerClick(v: View) {
        // Does not open the dialog itself; the presenter answers with a ShowDateDialog action
        // carrying the current date, handled in onViewModelEvent.
        geofenceMapViewModel.showDateDialog()
    }

    private fun showDatePickerDialog(currentSelectedDate: LocalDate, context: Context) {
        // DatePickerDialog counts months from 0 and LocalDate from 1, so March (monthValue 3) is
        // passed in as 2 and a picked March arrives as 2 and becomes 3 before onDateSelected.
        val dialog = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val gregorianMonth = monthOfYear + 1
                onDateSelected(view, year, gregorianMonth, dayOfMonth)
            },
            currentSelectedDate.year,
            currentSelectedDate.monthValue - 1,
            currentSelectedDate.dayOfMonth
        )
        // Caps the picker at the current time so no future day can be chosen.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    private fun onDateSelected(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The month is already 1-based here; passing the raw picker value would select the
        // previous month or throw for December.
        val selectedDate = LocalDate.of(year, monthOfYear, dayOfMonth)
        geofenceMapViewModel.selectDate(selectedDate)
    }

    private fun showUnvisitedGeofence(geofence: Geofence, currentDate: LocalDate) {
        // Clearing first stops text, image or click listener from a previously shown geofence from
        // staying on the card.
        clearUnvisitedGeofence()

        cardViewUnvisitedGeofence.visibility = View.VISIBLE
        textViewSelectedDateUnvisited.text = (DateFormats.Companion).shortDateFormatter.format(currentDate)
        // The listener captures this geofence, so a tap opens the properties of the one shown.
        cardViewUnvisitedGeofence.setOnClickListener { onUnvisitedGeofenceClick(geofence, it) }

        loadCategoryImage(geofence)
        loadVenueFields(geofence)
    }

    private fun loadCategoryImage(geofence: Geofence) {
        // copyPhoto's result is loaded with Glide into the unvisited card's image.
        val imageTarget = copyPhoto(geofence.venue?.primaryCategory?.image)
            ?.let {
                Glide.with(context)
                    .load(it)
                    .into(ImageViewTarget(imageViewCategoryUnvisited, null, false))
            }

        // imageTarget is non-null only when copyPhoto produced a source and the Glide load was started.
        // Otherwise a locally rendered geofence icon is shown, and only while a context is still
        // attached.
        if (imageTarget == null) {
            context?.let {
                val geofenceIcon = GeofenceIcons.renderGeofence(it, geofence)
                imageViewCategoryUnvisited.setImageBitmap(geofenceIcon)
            }
        }
    }

    private fun loadVenueFields(geofence: Geofence) {
        // Only circular and polygon boundaries are handled; any other type leaves the name and
        // radius empty from the earlier clear.
        val boundary = geofence.boundary
        if (boundary is CircularBoundary) {
            // Visibility is set in both branches because clearUnvisitedGeofence empties the text
            // but does not restore a radius hidden for a polygon.
            textViewGeofenceRadiusUnvisited.visibility = View.VISIBLE
            textViewGeofenceRadiusUnvisited.text =
                getString(R.string.geofence_circle_radius_format, boundary.radius)

            // A circle shows the venue's name when it has a venue, otherwise the geofence name; a
            // polygon always shows the geofence name.
            if (geofence.venue == null) {
                textViewVenueNameUnvisited.text = geofence.name
            } else {
                geofence.venue?.let {
                    textViewVenueNameUnvisited.text = it.name
                }
            }
        } else if (boundary is PolygonBoundary) {
            textViewVenueNameUnvisited.text = geofence.name
            textViewGeofenceRadiusUnvisited.visibility = View.GONE
        }
    }

    private fun onUnvisitedGeofenceClick(geofence: Geofence, v: View) {
        showPropertiesDialog(v.context, geofence)
    }

    private fun showUnvisitedState(geofence: Geofence, currentDate: LocalDate) {
        // The new card is filled first, then the visited card, buttons and date card are hidden,
        // so only one detail card shows at a time.
        showUnvisitedGeofence(geofence, currentDate)

        hideVisitedGeofence()
        hideFloatingButtons()
        hideDatePicker()
    }

    private fun showVisitedGeofence(geofenceVisit: GeofenceVisit, currentDate: LocalDate) {
        clearVisitedGeofence()

        cardViewVisitedGeofence.visibility = View.VISIBLE
        // The geofence is looked up by the visit's id; when it isn't found the card stays without
        // a click listener, because clearVisitedGeofence removed the old one.
        val geofence = geofenceMapViewModel.findGeofence(geofenceVisit.geofenceId)
        if (geofence != null) {
            cardViewVisitedGeofence.setOnClickListener { onVisitedGeofenceClick(geofence, it) }
        }

        // Without a radius the field keeps the empty text set by clearVisitedGeofence.
        if (geofenceVisit.radius != null) {
            textViewGeofenceRadius.text =
                getString(R.string.geofence_visit_radius_format, geofenceVisit.radius)
        }
        textViewGeofenceVisitDate.text = (DateFormats.Companion).shortDateFormatter.format(currentDate)
        textViewVenueName.text = geofenceVisit.geofenceName
        textViewEnterTime.text = (DateFormats.Companion).formatTimeOfDay(geofenceVisit.enter)

        // The dwell bar, label and time are shown or hidden together.
        val dwellViews = listOf<View>(
            viewDwellRectangle,
            textViewDwellLabel,
            textViewDwellTime
        )
        // Visibility is set in both branches because clearing only empties text, so a dwell hidden
        // for one visit would otherwise stay hidden for the next.
        geofenceVisit.dwell?.let { dwell ->
            dwellViews.forEach {
                it.visibility = View.VISIBLE
            }
            textViewDwellTime.text = (DateFormats.Companion).formatTimeOfDay(dwell)
        } ?: run {
            dwellViews.forEach {
                it.visibility = View.GONE
            }
        }

        // A visit with no exit hides the exit time instead of showing an empty field.
        geofenceVisit.exit?.let { exit ->
            textViewExitTime.visibility = View.VISIBLE
            textViewExitTime.text = (DateFormats.Companion).formatTimeOfDay(exit)
        } ?: run {
            textViewExitTime.visibility = View.GONE
        }

        loadVisitImage(geofenceVisit)
    }

    private fun loadVisitImage(geofenceVisit: GeofenceVisit) {
        // With no image URL the image keeps the transparent placeholder set by
        // clearVisitedGeofence.
        geofenceVisit.categoryImageUrl?.let {
            Glide.with(context)
                .load(it)
                .into(ImageViewTarget(imageViewCategory, null, false))
        }
    }

    private fun onVisitedGeofenceClick(geofence: Geofence, v: View) {
        showPropertiesDialog(v.context, geofence)
    }

    private fun showVisitedState(geofenceVisit: GeofenceVisit, currentDate: LocalDate) {
        showVisitedGeofence(geofenceVisit, currentDate)

        hideUnvisitedGeofence()
        hideFloatingButtons()
        hideDatePicker()
    }

    /**
     * Resets every field showUnvisitedGeofence fills, including the click listener, but not the
     * radius view's visibility.
     */
    private fun clearUnvisitedGeofence() {
        textViewVenueNameUnvisited.text = ""
        textViewGeofenceRadiusUnvisited.text = ""
        textViewSelectedDateUnvisited.text = ""
        imageViewCategoryUnvisited.setImageResource(android.R.color.transparent)
        cardViewUnvisitedGeofence.setOnClickListener(null)
    }

    /**
     * Resets every field showVisitedGeofence fills; the dwell and exit visibility is set again on
     * each show.
     */
    private fun clearVisitedGeofence() {
        textViewGeofenceRadius.text = ""
        textViewGeofenceVisitDate.text = ""
        textViewVenueName.text = ""
        textViewEnterTime.text = ""
        textViewDwellTime.text = ""
        textViewExitTime.text = ""
        imageViewCategory.setImageResource(android.R.color.transparent)
        cardViewVisitedGeofence.setOnClickListener(null)
    }

    private fun showDatePickerCard() {
        datePickerHolder.visibility = View.VISIBLE
    }

    private fun hideDatePicker() {
        datePickerHolder.visibility = View.GONE
    }

    private fun showFloatingButtons() {
        // Both buttons are shown and hidden together, only while no geofence is selected.
        fabCurrentLocation.show()
        fabInfo.show()
    }

    private fun hideFloatingButtons() {
        fabCurrentLocation.hide()
        fabInfo.hide()
    }

    private fun hideUnvisitedGeofence() {
        cardViewUnvisitedGeofence.visibility = View.GONE
    }

    private fun hideVisitedGeofence() {
        cardViewVisitedGeofence.visibility = View.GONE
    }

    private fun onInfoClick(it: View?) {
        // The info dialog is added to the child fragment manager with no tag.
        childFragmentManager.let {
            (InfoDialogFragment.Companion).create().show(it, null)
        }
    }

    private fun showPropertiesDialog(context: Context, geofence: Geofence) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.geofence_properties_title)
        // Each property becomes one row in the form key, space, colon, space, value, so key zone
        // with value A reads "zone : A".
        val pairs = geofence.properties.entries
        val listItems = pairs.map { entry ->
            "${entry.key} : ${entry.value}"
        }.toTypedArray()
        // Rows are passed with no click listener; only the OK button has a handler.
        dialogBuilder.setItems(listItems, null)
        dialogBuilder.setPositiveButton(android.R.string.ok) { dialog, which ->
            onPropertiesDialogDismiss(dialog, which)
        }
        dialogBuilder.create().show()
    }

    /**
     * The OK button closes the properties dialog.
     */
    private fun onPropertiesDialogDismiss(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Both observers are property initializers, so they exist from construction, before
     * onActivityCreated registers them.
     */
    private val eventObserver = ValueObserver<GeofenceMapPresenter.Action> { event ->
        onViewModelEvent(event)
    }

    private val stateObserver = ValueObserver<GeofenceMapPresenter.State> { state ->
        onViewModelState(state)
    }

    private fun onViewModelState(state: GeofenceMapPresenter.State) {
        // Shapes are redrawn only when the state asks; the circles and polygons returned by the
        // overlay are stored back in the presenter. If the overlay is not ready yet, nothing is
        // drawn and the loading indicator stays visible.
        if (state.shouldRedrawCircles) {
            mapController?.let { controller ->
                val (circles, polygons) =
                    controller.drawGeofences(state.geofences, state.geofenceVisits)

                geofenceMapViewModel.setCircles(circles)
                geofenceMapViewModel.setPolygons(polygons)

                loadingIndicator.visibility = View.INVISIBLE
            }
        }

        // Today shows the fixed string. Any other day is formatted.
        if (state.currentSelectedDate.isEqual(LocalDate.now())) {
            textCurrentDay.setText(R.string.geofence_map_current_day)
        } else {
            // Any other day shows a short weekday plus month and day, such as "Tue, 3/5" for March
            // 5 in an English locale.
            val dtf = DateTimeFormatter.ofPattern("E, M/d")
            textCurrentDay.text = state.currentSelectedDate.format(dtf)
        }

        // A visit selection shows the visited card and passes true to highlightSelected, a plain
        // geofence shows the unvisited card and passes false; circle or polygon decides which
        // highlight argument is filled. Any other selection, including null, matches no branch and
        // leaves the cards as they are.
        when (val selectedGeofence = state.selectedGeofence) {
            is GeofenceMapPresenter.Selection.PolygonVisitSelection -> {
                showVisitedState(selectedGeofence.geofenceVisit, selectedGeofence.currentDate)
                mapController?.highlightSelected(null, selectedGeofence.newPolygon, true)
            }
            is GeofenceMapPresenter.Selection.PolygonGeofenceSelection -> {
                showUnvisitedState(selectedGeofence.geofence, selectedGeofence.currentDate)
                mapController?.highlightSelected(null, selectedGeofence.newPolygon, false)
            }
            is GeofenceMapPresenter.Selection.CircleVisitSelection -> {
                showVisitedState(selectedGeofence.geofenceVisit, selectedGeofence.currentDate)
                mapController?.highlightSelected(selectedGeofence.newCircle, null, true)
            }
            is GeofenceMapPresenter.Selection.CircleGeofenceSelection -> {
                showUnvisitedState(selectedGeofence.geofence, selectedGeofence.currentDate)
                mapController?.highlightSelected(selectedGeofence.newCircle, null, false)
            }
        }
    }

    private fun onViewModelEvent(event: GeofenceMapPresenter.Action) {
        // ShowDateDialog is the only action handled; requireContext throws if the fragment is no
        // longer attached when it arrives.
        when (event) {
            is GeofenceMapPresenter.Action.ShowDateDialog -> {
                showDatePickerDialog(event.currentDate, requireContext())
            }
        }
    }
}
