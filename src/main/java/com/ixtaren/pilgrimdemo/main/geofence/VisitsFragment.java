/*
 * Fragment that inflates a fixed layout and, after its activity is created, obtains a
 * VisitsViewModel through BaseFragment's getViewModel.
 */
package com.ixtaren.pilgrimdemo.main.geofence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtaren.pilgrimdemo.base.BaseFragment;

public final class VisitsFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    private VisitsViewModel viewModel;

    public VisitsFragment() {
        super(null, 1, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after super.onActivityCreated, so the host activity exists when the base class
        // looks up the view model.
        viewModel = getViewModel(VisitsViewModel.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(2131492923, container, false);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
