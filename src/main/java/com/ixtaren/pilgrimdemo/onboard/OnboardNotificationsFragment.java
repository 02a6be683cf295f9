/*
 * Second onboarding screen. On Enable it turns on every notification setting through the view
 * model, then advances from NOTIFICATIONS to BATTERY_OPTIMIZATION. Below API 23, the activity
 * turns that step into completion.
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

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;

public final class OnboardNotificationsFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private OnboardViewModel viewModel;

    /**
     * The settings are written before advancing, because the advance makes the activity replace
     * this fragment.
     */
    private static final void onContinueClicked(OnboardNotificationsFragment onboardNotificationsFragment, View view) {
        onboardNotificationsFragment.viewModel.enableAllSettings();
        onboardNotificationsFragment.viewModel.advanceStep(OnboardViewModel.OnboardStep.NOTIFICATIONS);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The views are filled here, with step label 2, and the shared continue button is
        // relabeled with action_enable.
        this.viewModel = getViewModel(OnboardViewModel.class, null);
        ((ImageView) getView().findViewById(R.id.imageViewLogo)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboard_notifications));
        ((TextView) getView().findViewById(R.id.textViewStep)).setText(getString(R.string.onboard_step, 2));
        ((TextView) getView().findViewById(R.id.textViewTitle)).setText(R.string.onboard_notifications_title);
        ((TextView) getView().findViewById(R.id.textViewBody)).setText(R.string.onboard_notifications_body);
        ((Button) getView().findViewById(R.id.buttonOnboardContinue)).setText(R.string.action_enable);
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

        public final OnboardNotificationsFragment create() {
            return new OnboardNotificationsFragment();
        }
    }
}
