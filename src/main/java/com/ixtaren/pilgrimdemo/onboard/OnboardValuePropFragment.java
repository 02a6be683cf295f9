/*
 * Opening screen with its own layout and logo. Continue advances the flow from VALUE_PROP to
 * LOCATION. No view model field is kept; the view model is looked up on each click.
 */
package com.ixtaren.pilgrimdemo.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseFragment;

public final class OnboardValuePropFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    /**
     * The view model is fetched on the click itself, because this fragment overrides no lifecycle
     * method that could store it.
     */
    private static final void onContinueClicked(OnboardValuePropFragment onboardValuePropFragment, View view) {
        onboardValuePropFragment.getViewModel(OnboardViewModel.class, null).advanceStep(OnboardViewModel.OnboardStep.VALUE_PROP);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_onboard_valueprop, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ImageView) getView().findViewById(R.id.imageViewLogo)).setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.proof_logo_nowordmark_white));
        ((Button) getView().findViewById(R.id.buttonOnboardContinue)).setOnClickListener(clicked -> onContinueClicked(this, clicked));
    }

    public static final class Companion {
        private Companion() {
        }

        public final OnboardValuePropFragment create() {
            return new OnboardValuePropFragment();
        }
    }
}
