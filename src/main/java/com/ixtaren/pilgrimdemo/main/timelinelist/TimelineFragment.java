/*
 * Shows the visits timeline screen, driven by a VisitsPresenter obtained as a view model.
 * onActivityCreated builds the presenter and the adapter, then subscribes to view states, which
 * renderState draws as loading, onboarding, empty or list content with an optional
 * permission-error bar, and to one-off actions, which handleEvent shows as dialogs. onResume asks
 * the presenter to reload visits with the current permission and battery-optimization status and
 * requests activity recognition when it is missing. Tapping a visit opens its details screen
 * through VisitDetailsOpener.
 */
package com.ixtaren.pilgrimdemo.main.timelinelist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsActivity;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;
import com.ixtaren.pilgrimdemo.util.PermissionHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TimelineFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    /**
     * Both fields are set in onActivityCreated, which the fragment lifecycle runs before onResume
     * and before any state reaches renderState.
     */
    private VisitsPresenter visitsPresenter;
    private TimelineAdapter timelineAdapter;

    public TimelineFragment() {
        super(null, 1, null);
    }

    private static final void onStateObserved(TimelineFragment fragment, VisitsPresenter.State it) {
        fragment.renderState(it);
    }

    private static final void onEventObserved(TimelineFragment fragment, VisitsPresenter.Action it) {
        fragment.handleEvent(it);
    }

    private final void showDialog(int icon, int title, int message, boolean showSecondaryImage) {
        // A fresh view is inflated for each dialog, so making image2 visible affects only this
        // one.
        View dialogView = getLayoutInflater().inflate(2131492919, null, false);
        ((ImageView)dialogView.findViewById(R.id.image)).setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
        ((TextView) dialogView.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        if(showSecondaryImage){
            dialogView.findViewById(R.id.image2).setVisibility(View.VISIBLE);
        }
        if(getActivity() != null){
            // Skipped when the fragment has no activity; the positive button has no listener, so
            // pressing it just dismisses the dialog.
            new AlertDialog.Builder(getActivity()).setView(dialogView).setPositiveButton(2131755082, null).show();
        }
    }

    /**
     * Each action picks an icon, title and message; only OptimizeAndOnboard shows the second
     * image, and an action of any other type shows nothing.
     */
    private final void handleEvent(VisitsPresenter.Action action) {
        if (action instanceof VisitsPresenter.Action.OptimizeAndOnboard) {
            showDialog(2131165346, 2131755086, 2131755085, true);
        } else if (action instanceof VisitsPresenter.Action.Onboard) {
            showDialog(2131165346, 2131755084, 2131755083, false);
        } else if (action instanceof VisitsPresenter.Action.Optimize) {
            showDialog(2131165347, 2131755088, 2131755087, false);
        }
    }

    private final void renderState(VisitsPresenter.State state) {
        // While loading, only the spinner changes before the early return, so content and the
        // permission-error bar stay as the last state drew them.
        if (state.getLoadingVisible()) {
            getView().findViewById(R.id.flProgressBar).setVisibility(View.VISIBLE);
            return;
        }
        getView().findViewById(R.id.flProgressBar).setVisibility(View.GONE);

        // Onboarding takes precedence over the empty state, which takes precedence over the list;
        // each branch sets all four views' visibility, so switching states leaves nothing behind.
        if (state.getOnboardingVisible()) {
            getView().findViewById(R.id.recyclerViewVisits).setVisibility(View.GONE);
            getView().findViewById(R.id.ivIcon).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvHeader).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvDescription).setVisibility(View.VISIBLE);
            ((ImageView)getView().findViewById(R.id.ivIcon)).setImageDrawable(ContextCompat.getDrawable(getContext(), 2131165344));
            ((TextView) getView().findViewById(R.id.tvHeader)).setText(2131755307);
            ((TextView) getView().findViewById(R.id.tvDescription)).setText(2131755306);
        } else if (state.getEmptyStateVisible()) {
            getView().findViewById(R.id.recyclerViewVisits).setVisibility(View.GONE);
            getView().findViewById(R.id.ivIcon).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvHeader).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvDescription).setVisibility(View.VISIBLE);
            ((ImageView)getView().findViewById(R.id.ivIcon)).setImageDrawable(ContextCompat.getDrawable(getContext(), 2131165369));
            ((TextView) getView().findViewById(R.id.tvHeader)).setText(2131755304);
            ((TextView) getView().findViewById(R.id.tvDescription)).setText(2131755303);
        } else {
            getView().findViewById(R.id.recyclerViewVisits).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ivIcon).setVisibility(View.GONE);
            getView().findViewById(R.id.tvHeader).setVisibility(View.GONE);
            getView().findViewById(R.id.tvDescription).setVisibility(View.GONE);

            this.timelineAdapter.setItems(state.getVisits());

            // Must come after setItems, which replaces the list and drops any optimizing row; it
            // also needs the new list to be non-empty.
            this.timelineAdapter.setOptimizing(state.isOptimizing());

            // The layout manager and adapter are set on the first render of the list state in a view,
            // so later renders keep the scroll position.
            RecyclerView recyclerView = getView().findViewById(R.id.recyclerViewVisits);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

                recyclerView.setAdapter(this.timelineAdapter);
            }
        }
        // The listener is set again on each render that shows the bar, replacing the one set
        // before.
        if (state.getShowLocationPermissionError()) {
            getView().findViewById(R.id.layoutPermissionError).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layoutPermissionError).setOnClickListener(v -> onPermissionErrorClicked(this, v));
        } else {
            getView().findViewById(R.id.layoutPermissionError).setVisibility(View.GONE);
        }
    }

    /**
     * Asks before leaving the app: the positive button starts the intent from
     * createAppSettingsIntent, the negative one only dismisses.
     */
    private static final void onPermissionErrorClicked(TimelineFragment fragment, View it) {
        if(fragment.getActivity() != null) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(2131755099)
                    .setMessage(2131755096)
                    .setPositiveButton(2131755098, (dialog, which) -> openAppSettings(fragment, dialog, which))
                    .setNegativeButton(2131755097, null)
                    .show();
        }
    }

    private static final void openAppSettings(TimelineFragment fragment, DialogInterface dialog, int which) {
        FragmentActivity activity = fragment.getActivity();
        // The fragment may have lost its activity by the time the button is pressed.
        if (activity != null) {
            fragment.startActivity(PermissionHelper.Companion.createAppSettingsIntent(activity));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.visitsPresenter = getViewModel(VisitsPresenter.class, null);
        // getArguments() must be non-null here; newInstance supplies the bundle, and a missing
        // flag reads as false.
        this.visitsPresenter.updateFromPermissions(getArguments().getBoolean("from_onboarding", false));

        this.timelineAdapter = new TimelineAdapter(new VisitDetailsOpener());
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // attach again with a new view; the adapter already exists when the first state arrives.
        this.visitsPresenter.getViewStates().observe(getViewLifecycleOwner(), state -> onStateObserved(this, state));
        this.visitsPresenter.getEvents().observe(getViewLifecycleOwner(), action -> onEventObserved(this, action));
    }

    /**
     * Inner rather than static, so it can call the fragment's getActivity and startActivity; it is
     * the one-argument function the adapter expects, with arity 1 given to Lambda.
     */
    final class VisitDetailsOpener extends Lambda implements Function1 {
        VisitDetailsOpener() {
            super(1);
        }

        public final void openVisitDetails(PilgrimVisit visit) {
            if(getActivity() != null) {
                startActivity(TimelineDetailsActivity.Companion.createIntent(getActivity(), visit));
            }
        }

        @Override
        public Object invoke(Object obj) {
            // The cast holds because the adapter invokes this only with visits; Unit is returned
            // as Function1 requires.
            openVisitDetails((PilgrimVisit) obj);
            return Unit.INSTANCE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492928, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        PermissionHelper.Companion companion = PermissionHelper.Companion;

        boolean hasBackgroundLocationPermission = companion.hasBackgroundLocationPermission(requireContext());

        // Runs on each resume, so coming back from the settings screen reloads visits with the
        // updated permission status.
        this.visitsPresenter.loadVisits(hasBackgroundLocationPermission, companion.needsBatteryOptimizationExemption(requireContext()));

        // Asked again on each resume for as long as the permission is missing.
        if (!companion.hasActivityRecognitionPermission(requireContext())) {
            companion.requestActivityRecognitionPermission(getActivity(), 1002);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The flag stored under "from_onboarding" is read back in onActivityCreated and passed to
         * updateFromPermissions.
         */
        public final TimelineFragment newInstance(boolean fromOnboarding) {
            TimelineFragment fragment = new TimelineFragment();
            Bundle args = new Bundle();
            args.putBoolean("from_onboarding", fromOnboarding);
            fragment.setArguments(args);
            return fragment;
        }

    }

}
