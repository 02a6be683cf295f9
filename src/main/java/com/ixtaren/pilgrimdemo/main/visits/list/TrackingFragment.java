/*
 * Hosts the visit list driven by VisitDetailsViewModel. Once the view exists, the fragment takes
 * the view model and a fresh adapter, subscribes to the view model's states for as long as the
 * view lives, and attaches the adapter to the RecyclerView. Each state that arrives replaces the
 * adapter's items and shows or hides the empty-state label. A floating button opens
 * InfoDialogFragment. Companion.create() is how new instances are made.
 */
package com.ixtaren.pilgrimdemo.main.visits.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt;
import com.ixtaren.pilgrimdemo.main.geofence.InfoDialogFragment;
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsAdapter;
import com.ixtaren.pilgrimdemo.main.timeline.details.VisitDetailsViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collection;

/**
 * Shows the visits from a VisitDetailsViewModel state, with an empty-state label when there are
 * none.
 */
public final class TrackingFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private GeofenceVisitsAdapter geofenceVisitsAdapter;
    private VisitDetailsViewModel timelineDetailsViewModel;

    public TrackingFragment() {
        super(null, 1, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(2131492922, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViewModels creates the adapter that setupRecyclerView attaches and
        // that showDetails fills, so it must run first.
        initViewModels();
        // Bound to the view's lifecycle owner rather than the fragment, so the observer goes away
        // with the view and each recreated view subscribes afresh.
        observeViewModel();
        setupRecyclerView();
        FloatingActionButton fabInfo = getView().findViewById(R.id.fabInfo);
        // Shown through the child fragment manager so the dialog follows this fragment's
        // lifecycle.
        fabInfo.setOnClickListener(v ->
                InfoDialogFragment.Companion.create().show(getChildFragmentManager(), null));
    }

    private void initViewModels() {
        timelineDetailsViewModel = getViewModel(VisitDetailsViewModel.class, null);
        geofenceVisitsAdapter = new GeofenceVisitsAdapter();
    }

    private void observeViewModel() {
        LiveDataObserversKt.observeNonNull(timelineDetailsViewModel.getViewStates(),
                getViewLifecycleOwner(), state -> showDetails(state));
    }

    private void setupRecyclerView() {
        RecyclerView recyclerViewGeofenceVisits =
                getView().findViewById(R.id.recyclerViewGeofenceVisits);
        recyclerViewGeofenceVisits.setAdapter(geofenceVisitsAdapter);
        recyclerViewGeofenceVisits.setLayoutManager(
                new LinearLayoutManager(recyclerViewGeofenceVisits.getContext()));
    }

    /**
     * An empty list empties the adapter and shows the label.
     */
    private void showDetails(VisitDetailsViewModel.State state) {
        Collection geofenceVisits = state.getVisits();
        TextView geofenceEmptyState = getView().findViewById(R.id.geofenceEmptyState);
        int visibility;
        geofenceVisitsAdapter.setItems(state.getVisits());
        // Example: three visits hide the label with GONE, so it takes no space; zero visits make
        // it VISIBLE over the empty list.
        if (!geofenceVisits.isEmpty()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        geofenceEmptyState.setVisibility(visibility);
    }

    public static final class Companion {

        private Companion() {
        }

        public final TrackingFragment create() {
            return new TrackingFragment();
        }
    }
}
