/*
 * Fragment listing geofence visits under date headers. onActivityCreated gets the activity's
 * GeofenceVisitsViewModel, observes its state for the life of the view, and starts the database
 * load only if the view model has no subscriptions yet. It then wires a RecyclerView to a new
 * GeofenceVisitsAdapter. Each state pushes its item list into the adapter, and the info button
 * opens InfoDialogFragment as a child dialog.
 */
package com.ixtaren.pilgrimdemo.main.visits.geofence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt;
import com.ixtaren.pilgrimdemo.main.geofence.InfoDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class GeofenceVisitsFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private GeofenceVisitsViewModel geofenceVisitsViewModel;
    private GeofenceVisitsAdapter geofenceVisitsAdapter;

    public GeofenceVisitsFragment() {
        super(null, 1, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the view.
        return inflater.inflate(2131492925, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        geofenceVisitsViewModel = getViewModel(GeofenceVisitsViewModel.class, null);
        // A new adapter is made for each view; LiveData delivers the latest state to the new
        // observer, so a recreated view is filled without loading again.
        geofenceVisitsAdapter = new GeofenceVisitsAdapter();
        // Observing starts before loadVisits subscribes to the database, and ends with this view.
        LiveDataObserversKt.observeNonNull(geofenceVisitsViewModel.getViewStates(),
                getViewLifecycleOwner(), state -> showVisits(state));
        // The view model is the activity's, so only its first view subscribes it to the database.
        if (!geofenceVisitsViewModel.getSubscriptions().hasSubscriptions()) {
            geofenceVisitsViewModel.loadVisits();
        }
        RecyclerView recyclerViewGeofenceVisits =
                getView().findViewById(R.id.recyclerViewGeofenceVisits);
        recyclerViewGeofenceVisits.setAdapter(geofenceVisitsAdapter);
        // A LinearLayoutManager built without orientation arguments gives a vertical list.
        recyclerViewGeofenceVisits.setLayoutManager(new LinearLayoutManager(
                recyclerViewGeofenceVisits.getContext()));
        FloatingActionButton fabInfo = getView().findViewById(R.id.fabInfo);
        // The child fragment manager ties the dialog to this fragment; no tag is given.
        fabInfo.setOnClickListener(v ->
                InfoDialogFragment.Companion.create().show(getChildFragmentManager(), null));
    }

    /**
     * An empty list empties the adapter.
     */
    private void showVisits(GeofenceVisitsViewModel.State state) {
        geofenceVisitsAdapter.setItems(state.getVisits());
    }

    public static final class Companion {

        private Companion() {
        }

        public final GeofenceVisitsFragment create() {
            return new GeofenceVisitsFragment();
        }
    }
}
