/*
 * First permission step. On Continue it advances directly if PermissionHelper reports background
 * location as already granted. Otherwise it asks for location permissions through the activity
 * with code 1001. The activity forwards the result back here by tag. A DENIED result for any
 * permission other than fine location shows the error step; otherwise the flow moves on to
 * NOTIFICATIONS.
 */
package com.ixtaren.pilgrimdemo.onboard;

import android.Manifest;
import android.content.pm.PackageManager;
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

import java.util.ArrayList;
import java.util.Iterator;

public final class OnboardLocationFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private OnboardViewModel viewModel;

    /**
     * advanceStep(LOCATION) makes the view model emit NOTIFICATIONS.
     */
    private final void onPermissionGranted() {
        viewModel.advanceStep(OnboardViewModel.OnboardStep.LOCATION);
    }

    private static final void onContinueClicked(OnboardLocationFragment onboardLocationFragment, View view) {
        onboardLocationFragment.requestLocationPermission();
    }

    private final void requestLocationPermission() {
        if (!PermissionHelper.Companion.hasBackgroundLocationPermission(requireContext())) {
            // The request goes through the activity, so OnboardActivity.onRequestPermissionsResult
            // receives the result and forwards it here. That method checks for this same 1001.
            PermissionHelper.Companion.requestLocationPermissions(getActivity(), 1001);
            return;
        }
        onPermissionGranted();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // results of every requested permission except fine location
        ArrayList<Integer> otherResults = new ArrayList<>();
        int index = 0;
        // permissions and grantResults are parallel arrays, and index pairs each result with its
        // permission name.
        for (int result : grantResults) {
            if (!Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[index])) {
                otherResults.add(result);
            }
            index++;
        }
        // denied is set by the first DENIED among the kept results. For example, results DENIED,
        // GRANTED, GRANTED for fine, coarse and background keep GRANTED, GRANTED and advance.
        // Results GRANTED, GRANTED, DENIED keep GRANTED, DENIED and show the error step.
        boolean denied = false;
        if (!otherResults.isEmpty()) {
            Iterator<Integer> iterator = otherResults.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                } else if (iterator.next().intValue() == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }
        }
        if (denied) {
            viewModel.showLocationError();
            return;
        }
        onPermissionGranted();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ImageView) getView().findViewById(R.id.imageViewLogo)).setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.onboard_location_always));
        ((TextView) getView().findViewById(R.id.textViewStep)).setText(getString(R.string.onboard_step, 1));
        ((TextView) getView().findViewById(R.id.textViewTitle)).setText(R.string.onboard_location_permissions_title);
        ((TextView) getView().findViewById(R.id.textViewBody)).setText(R.string.onboard_location_permissions_body);
        ((Button) getView().findViewById(R.id.buttonOnboardContinue)).setOnClickListener(clicked -> onContinueClicked(this, clicked));
    }

    public static final class Companion {
        private Companion() {
        }

        public final OnboardLocationFragment create() {
            return new OnboardLocationFragment();
        }
    }
}
