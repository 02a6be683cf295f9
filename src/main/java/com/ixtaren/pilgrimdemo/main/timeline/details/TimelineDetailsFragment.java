package com.ixtaren.pilgrimdemo.main.timeline.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt;
import com.ixtaren.pilgrimdemo.base.ViewEvent;
import com.ixtaren.pilgrimdemo.main.settings.currentlocation.CurrentLocationActivity;
import com.ixtaren.pilgrimdemo.model.OtherVenue;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;
import com.ixtaren.pilgrimdemo.model.Segment;
import com.ixtaren.pilgrimdemo.util.DateFormats;
import com.ixtaren.pilgrimdemo.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Shows one visit from VisitDetailsViewModel: title, times, confidence, other venues, segments and
 * the confirm/deny row. In current-location mode it asks the view model for the current place
 * instead, and has no confirm row since that place is not a stored visit.
 */
public final class TimelineDetailsFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private static final String ARG_VISIT = "visit";
    private static final String ARG_CURRENT_LOCATION = "current_location";

    private VisitDetailsViewModel viewModel;
    private boolean hasLocationPermission;

    public TimelineDetailsFragment() {
        super(null, 1, null);
    }

    private boolean isCurrentLocation() {
        return getArguments() != null && getArguments().getBoolean(ARG_CURRENT_LOCATION, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline_details, container, false);
    }

    /**
     * The view model is scoped to the activity, so the visit is shown again each time the view is
     * created; in current-location mode the place is fetched again each time, unless the activity
     * fetches it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = getViewModel(VisitDetailsViewModel.class, null);
        LiveDataObserversKt.observeNonNull(viewModel.getViewStates(), getViewLifecycleOwner(), this::showState);
        LiveDataObserversKt.observeNonNull(viewModel.getEvents(), getViewLifecycleOwner(), this::handleEvent);

        getView().findViewById(R.id.btnDetailsConfirm).setOnClickListener(v -> viewModel.confirmVisit(true));
        getView().findViewById(R.id.btnDetailsDeny).setOnClickListener(v -> viewModel.confirmVisit(false));

        if (isCurrentLocation()) {
            hasLocationPermission = PermissionHelper.Companion.hasCoarseLocationPermission(requireContext());
            // CurrentLocationActivity asks on every resume itself, and there each failed request opens
            // a dialog.
            if (!(requireActivity() instanceof CurrentLocationActivity)) {
                viewModel.trackLocation(hasLocationPermission);
            }
        } else {
            PilgrimVisit visit = getArguments() == null ? null : getArguments().getParcelable(ARG_VISIT);
            if (visit != null) {
                viewModel.showVisit(visit);
            }
        }
    }

    /**
     * A saved confirmation changed the held visit in place; reloading puts its flags into state.
     */
    private void handleEvent(ViewEvent event) {
        if (event instanceof VisitDetailsViewModel.DetailsAction.ConfirmVisit) {
            viewModel.reloadVisit();
        }
    }

    private void setText(int id, CharSequence text) {
        TextView view = getView().findViewById(id);
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void showState(VisitDetailsViewModel.State state) {
        if (getView() == null) {
            return;
        }
        // The title is a string resource for home and work, else the venue name.
        Object pageTitle = state.getPageTitle();
        setText(R.id.tvDetailsTitle, pageTitle instanceof Integer ? getString((Integer) pageTitle) : String.valueOf(pageTitle));

        // An arrival of -1 is the initial state: nothing is known yet.
        boolean hasVisit = state.getArrivalTime() > 0L;
        if (hasVisit) {
            setText(R.id.tvDetailsDate, DateFormats.Companion.getFullDateFormat().format(new Date(state.getArrivalTime())));
            String arrival = DateFormats.Companion.getTimeFormat().format(new Date(state.getArrivalTime()));
            // A departure of 0 or less means the visit is still open.
            setText(R.id.tvDetailsTime, state.getDepartureTime() > 0L
                    ? getString(R.string.timeline_visit_time_range, arrival, DateFormats.Companion.getTimeFormat().format(new Date(state.getDepartureTime())))
                    : getString(R.string.timeline_visit_time_range, arrival, getString(R.string.here_now)));
            setText(R.id.tvDetailsConfidence, state.getLocationType().isHomeOrWork() ? null
                    : getString(R.string.visit_confidence_format, StringsKt.capitalize(state.getConfidence().toString())));
        } else {
            setText(R.id.tvDetailsDate, null);
            setText(R.id.tvDetailsTime, null);
            setText(R.id.tvDetailsConfidence, null);
        }
        // A visit with no parent venue has an empty list or one blank name.
        setText(R.id.tvDetailsSuperVenues, state.getSuperVenues().isEmpty() || CollectionsKt.first(state.getSuperVenues()).isEmpty() ? null
                : getString(R.string.timeline_supervenue_format, CollectionsKt.joinToString(state.getSuperVenues(), ", ", "", "", -1, "...", null)));

        List<String> venueNames = new ArrayList<>();
        for (OtherVenue venue : state.getOtherVenues()) {
            venueNames.add(venue.getVenueName());
        }
        setText(R.id.tvDetailsOtherVenues, CollectionsKt.joinToString(venueNames, "\n", "", "", -1, "...", null));
        getView().findViewById(R.id.tvDetailsOtherVenuesLabel).setVisibility(venueNames.isEmpty() ? View.GONE : View.VISIBLE);

        List<String> segmentNames = new ArrayList<>();
        for (Segment segment : state.getSegments()) {
            segmentNames.add(segment.getSegmentName());
        }
        setText(R.id.tvDetailsSegments, CollectionsKt.joinToString(segmentNames, ", ", "", "", -1, "...", null));
        getView().findViewById(R.id.tvDetailsSegmentsLabel).setVisibility(segmentNames.isEmpty() ? View.GONE : View.VISIBLE);

        // Confirm or deny is offered once for a stored visit; afterwards the answer is shown.
        boolean canConfirm = hasVisit && !isCurrentLocation() && !state.getConfirmAttempted();
        getView().findViewById(R.id.layoutDetailsConfirm).setVisibility(canConfirm ? View.VISIBLE : View.GONE);
        TextView confirmed = getView().findViewById(R.id.tvDetailsConfirmed);
        if (!isCurrentLocation() && state.getConfirmAttempted()) {
            confirmed.setVisibility(View.VISIBLE);
            confirmed.setText(state.getConfirmed() ? R.string.confirmed_visit : R.string.denied_visit);
            confirmed.setTextColor(ContextCompat.getColor(requireContext(), state.getConfirmed() ? R.color.visit_confirmed : R.color.visit_denied));
        } else {
            confirmed.setVisibility(View.GONE);
        }

        String message = null;
        if (isCurrentLocation()) {
            if (state.getErrorOccurred()) {
                message = getString(R.string.visit_details_location_error, String.valueOf(state.getError().getMessage()));
            } else if (!hasLocationPermission) {
                message = getString(R.string.location_permission_dialog_description);
            }
        }
        setText(R.id.tvDetailsMessage, message);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * With currentLocation the visit is ignored and the current place is shown.
         */
        public final TimelineDetailsFragment newInstance(PilgrimVisit visit, boolean currentLocation) {
            TimelineDetailsFragment fragment = new TimelineDetailsFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_VISIT, visit);
            args.putBoolean(ARG_CURRENT_LOCATION, currentLocation);
            fragment.setArguments(args);
            return fragment;
        }

        // Bit 1 of mask gives the visit its default, null.
        public static TimelineDetailsFragment newInstance$default(Companion companion, PilgrimVisit visit, boolean currentLocation, int mask, Object marker) {
            return companion.newInstance((mask & 1) != 0 ? null : visit, currentLocation);
        }
    }
}
