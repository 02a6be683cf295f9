/*
 * Shows the current location in two tabs, a details fragment and a geofence map fragment, and
 * drives a view model to fetch it. onCreate creates the view model before anything observes it,
 * and onResume always runs after onCreate, so every later access finds it set. Each resume asks
 * the model to track location, passing the current coarse permission flag. Observed states toggle
 * a permission error banner and open a retry dialog for new errors, and a LocationReady event
 * hides the progress bar.
 */
package com.ixtaren.pilgrimdemo.main.settings.currentlocation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt;
import com.ixtaren.pilgrimdemo.base.ValueObserver;
import com.ixtaren.pilgrimdemo.base.ViewEvent;
import com.ixtaren.pilgrimdemo.util.PermissionHelper;
import com.ixtaren.pilgrimdemo.main.location.adapter.TabPagerAdapter;
import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapFragment;
import com.ixtaren.pilgrimdemo.main.timeline.details.VisitDetailsViewModel;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CurrentLocationActivity extends BaseActivity {

    /**
     * Per-activity cache from view id to the view found for that id; created on first use.
     */
    private HashMap viewCache;

    private TabPagerAdapter pagerAdapter;
    /**
     * Created in onCreate; every method that reads it throws while it is unset.
     */
    private VisitDetailsViewModel viewModel;

    /** The error that the last error dialog shows, and that dialog. */
    private Throwable shownError;
    private AlertDialog errorDialog;

    public CurrentLocationActivity() {
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_current_location);
        setupToolbar();
        // Order matters: observeViewModel and the later refreshLocation both throw if viewModel is
        // still unset, so it is created before either runs.
        viewModel = createViewModel(VisitDetailsViewModel.class, null);
        setupViewPager();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the app settings screen rechecks the
        // permission and retries tracking.
        refreshLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        // Only the toolbar home (up) item is handled, as a back press; other items go to the
        // superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Finds a view once and reuses it. A null result is cached too, but get then returns null
     * again, so the lookup is repeated on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    private final void hidePermissionError() {
        FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.currentLocationLayoutPermissionErrorView);
        Intrinsics.checkExpressionValueIsNotNull(frameLayout, "currentLocationLayoutPermissionErrorView");
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * The result observer toggles the permission error view, and on error hides the progress bar
     * and offers a retry. The event observer hides the progress bar once the location is ready.
     * Fails if viewModel is unset.
     */
    private final void observeViewModel() {
        VisitDetailsViewModel locationViewModel = this.viewModel;
        if (locationViewModel != null) {
            LiveDataObserversKt.observeNonNull(locationViewModel.getViewStates(), this, new ValueObserver<VisitDetailsViewModel.State>() {
                @Override
                public final void onChanged(VisitDetailsViewModel.State result) {
                    Intrinsics.checkParameterIsNotNull(result, "it");
                    // Evaluated on every state, so the banner always follows the latest permission
                    // flag.
                    if (result.getHasLocationPermission()) {
                        CurrentLocationActivity.this.hidePermissionError();
                    } else {
                        CurrentLocationActivity.this.showPermissionError();
                    }
                    // Every failed request opens one dialog, though later states still carry its
                    // error, and a location closes it. Retry reruns refreshLocation, including a
                    // fresh permission check.
                    if (!result.getErrorOccurred() && errorDialog != null) {
                        // Called even if a button has already closed the dialog; dismissing a
                        // closed dialog has no effect.
                        errorDialog.dismiss();
                    }
                    // Compared by reference: a new Throwable with the same message opens another
                    // dialog, while repeats of the same object do not.
                    if (result.getErrorOccurred() && result.getError() != shownError) {
                        shownError = result.getError();
                        ProgressBar progressBar = (ProgressBar) CurrentLocationActivity.this.findCachedView(R.id.pbLoadingCurrentLocationView);
                        Intrinsics.checkExpressionValueIsNotNull(progressBar, "pbLoadingCurrentLocationView");
                        progressBar.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentLocationActivity.this);
                        builder.setTitle(R.string.errorTitle);
                        builder.setMessage(result.getError().getMessage());
                        builder.setPositiveButton(R.string.action_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                CurrentLocationActivity.this.refreshLocation();
                            }
                        });
                        // A null listener makes the dismiss button just close the dialog.
                        builder.setNegativeButton(R.string.action_dismiss, null);
                        errorDialog = builder.show();
                    }
                }
            });
            VisitDetailsViewModel locationViewModel2 = this.viewModel;
            if (locationViewModel2 != null) {
                LiveDataObserversKt.observeNonNull(locationViewModel2.getEvents(), this, new ValueObserver<ViewEvent>() {
                    @Override
                    public final void onChanged(ViewEvent event) {
                        Intrinsics.checkParameterIsNotNull(event, "it");
                        // Only LocationReady is acted on and every other event is ignored; it is a
                        // singleton, so equality matches that one instance.
                        if (Intrinsics.areEqual(event, VisitDetailsViewModel.DetailsAction.LocationReady.INSTANCE)) {
                            ProgressBar progressBar = (ProgressBar) CurrentLocationActivity.this.findCachedView(R.id.pbLoadingCurrentLocationView);
                            Intrinsics.checkExpressionValueIsNotNull(progressBar, "pbLoadingCurrentLocationView");
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    private final void refreshLocation() {
        VisitDetailsViewModel locationViewModel = this.viewModel;
        if (locationViewModel != null) {
            // Checks coarse location permission anew on each call and passes the result to
            // trackLocation.
            locationViewModel.trackLocation(PermissionHelper.Companion.hasCoarseLocationPermission(this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    private final void setupToolbar() {
        // The layout's toolbar becomes the action bar; the null checks cover getSupportActionBar
        // returning null.
        setSupportActionBar((Toolbar) findCachedView(R.id.currentLocationToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow that onOptionsItemSelected handles.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayShowHomeEnabled(true);
        }
    }

    private final void setupViewPager() {
        TimelineDetailsFragment detailsFragment = TimelineDetailsFragment.Companion.newInstance(null, true);
        GeofenceMapFragment mapFragment = GeofenceMapFragment.Companion.create();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        // mapOf keeps insertion order, so the details entry comes before the map entry; the keys
        // are the localized strings for each fragment.
        Map tabs = MapsKt.mapOf(new Pair<>(getString(R.string.details), detailsFragment), new Pair<>(getString(R.string.map), mapFragment));
        this.pagerAdapter = new TabPagerAdapter(supportFragmentManager, tabs);
        ViewPager viewPager = (ViewPager) findCachedView(R.id.currentLocationViewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "currentLocationViewPager");
        TabPagerAdapter tabPagerAdapter = this.pagerAdapter;
        if (tabPagerAdapter != null) {
            viewPager.setAdapter(tabPagerAdapter);
            ((TabLayout) findCachedView(R.id.currentLocationTabs)).setupWithViewPager((ViewPager) findCachedView(R.id.currentLocationViewPager));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewPagerAdapter");
        throw null;
    }

    /**
     * Called on every state without permission, so the click listener is replaced each time rather
     * than added.
     */
    private final void showPermissionError() {
        FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.currentLocationLayoutPermissionErrorView);
        Intrinsics.checkExpressionValueIsNotNull(frameLayout, "currentLocationLayoutPermissionErrorView");
        frameLayout.setVisibility(View.VISIBLE);
        ((FrameLayout) findCachedView(R.id.currentLocationLayoutPermissionErrorView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CurrentLocationActivity.this);
                builder.setTitle(R.string.location_permission_dialog_title);
                builder.setMessage(R.string.location_permission_dialog_description);
                builder.setPositiveButton(R.string.settings_location, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Opens this app's settings screen; on return, onResume checks the
                        // permission again.
                        startActivity(PermissionHelper.Companion.createAppSettingsIntent(CurrentLocationActivity.this));
                    }
                });
                builder.setNegativeButton(R.string.action_dismiss, null);
                builder.show();
            }
        });
    }
}
