/*
 * Error screen shown after a location permission denial, reusing the shared fragment_onboard
 * layout. Its button opens the app's system settings page. Every time the fragment resumes,
 * including on return from settings, it checks coarse location permission. If the permission is
 * present, it advances the flow from LOCATION to NOTIFICATIONS.
 */
package com.ixtaren.pilgrimdemo.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.util.PermissionHelper;

public final class OnboardLocationErrorFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private OnboardViewModel viewModel;

    /**
     * The settings intent is built from the host activity, so a tap while the fragment is detached
     * does nothing.
     */
    private static final void onOpenSettingsClicked(OnboardLocationErrorFragment onboardLocationErrorFragment, View view) {
        FragmentActivity activity = onboardLocationErrorFragment.getActivity();
        if (activity != null) {
            onboardLocationErrorFragment.startActivity(PermissionHelper.Companion.createAppSettingsIntent(activity));
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.viewModel = getViewModel(OnboardViewModel.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_onboard, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again on return from settings, so a permission
        // granted there continues onboarding without another tap. viewModel is already set because
        // onActivityCreated runs before onResume.
        if (PermissionHelper.Companion.hasCoarseLocationPermission(requireContext())) {
            viewModel.advanceStep(OnboardViewModel.OnboardStep.LOCATION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ImageView) getView().findViewById(R.id.imageViewLogo)).setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.onboard_location_error));
        ((TextView) getView().findViewById(R.id.textViewStep)).setText(R.string.onboard_locationerror_status);
        ((TextView) getView().findViewById(R.id.textViewTitle)).setText(R.string.onboard_locationerror_title);
        ((TextView) getView().findViewById(R.id.textViewBody)).setText(R.string.onboard_locationerror_body);
        ((Button) getView().findViewById(R.id.buttonOnboardContinue)).setOnClickListener(clicked -> onOpenSettingsClicked(this, clicked));
    }

    public static final class Companion {
        private Companion() {
        }

        public final OnboardLocationErrorFragment create() {
            return new OnboardLocationErrorFragment();
        }
    }
}
