/*
 * Third onboarding screen, explaining battery optimization. On Continue it either opens the system
 * exemption request or advances straight to FINISH. The system screen is opened only on API 23+
 * when PermissionHelper reports that the exemption is still needed. Whatever the user chooses
 * there, onActivityResult advances the same step, so the flow does not stall on that answer.
 */
package com.ixtaren.pilgrimdemo.onboard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.util.PermissionHelper;

public final class OnboardBatteryOptimizationFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private OnboardViewModel viewModel;

    /**
     * Returns right after starting the system screen, so the step advances once, when the result
     * arrives in onActivityResult rather than here.
     */
    private static final void onContinueClicked(OnboardBatteryOptimizationFragment onboardBatteryOptimizationFragment, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionHelper.Companion.needsBatteryOptimizationExemption(onboardBatteryOptimizationFragment.requireContext())) {
            onboardBatteryOptimizationFragment.startActivityForResult(PermissionHelper.Companion.createBatteryOptimizationIntent(onboardBatteryOptimizationFragment.requireContext()), 1002);
            return;
        }
        onboardBatteryOptimizationFragment.viewModel.advanceStep(OnboardViewModel.OnboardStep.BATTERY_OPTIMIZATION);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The views are filled here instead of in onViewCreated. The step label is formatted with
        // 3.
        this.viewModel = getViewModel(OnboardViewModel.class, null);
        ((ImageView) getView().findViewById(R.id.imageViewLogo)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboard_battery_optimization));
        ((TextView) getView().findViewById(R.id.textViewStep)).setText(getString(R.string.onboard_step, 3));
        ((TextView) getView().findViewById(R.id.textViewTitle)).setText(R.string.onboard_batteryoptimization_title);
        ((TextView) getView().findViewById(R.id.textViewBody)).setText(R.string.onboard_batteryoptimization_body);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches advance from BATTERY_OPTIMIZATION to FINISH, and requestCode, resultCode
        // and data are not read.
        if (PermissionHelper.Companion.needsBatteryOptimizationExemption(requireContext())) {
            viewModel.advanceStep(OnboardViewModel.OnboardStep.BATTERY_OPTIMIZATION);
            return;
        }
        viewModel.advanceStep(OnboardViewModel.OnboardStep.BATTERY_OPTIMIZATION);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_onboard, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((Button) getView().findViewById(R.id.buttonOnboardContinue)).setOnClickListener(clicked -> onContinueClicked(this, clicked));
    }

    public static final class Companion {
        private Companion() {
        }

        public final OnboardBatteryOptimizationFragment create() {
            return new OnboardBatteryOptimizationFragment();
        }
    }
}
