package com.ixtaren.pilgrimdemo.main.settings.currentlocation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.common.BaseActivity;
import com.ixtaren.pilgrimdemo.common.LiveDataBinder;
import com.ixtaren.pilgrimdemo.common.LiveDataObserver;
import com.ixtaren.pilgrimdemo.common.ViewState;
import com.ixtaren.pilgrimdemo.util.IntentFactory;
import com.ixtaren.pilgrimdemo.main.location.adapter.TabPagerAdapter;
import com.ixtaren.pilgrimdemo.main.location.map.CurrentLocationMapFragment;
import com.ixtaren.pilgrimdemo.main.timeline.details.LocationViewModel;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import kotlin.collections.b0;
import kotlin.l;
import kotlin.x.d.i;

/**
 * Shows details and map tabs for the current location, plus a permission error view. The location
 * is reloaded on every resume.
 */
public final class CurrentLocationActivity extends BaseActivity {

    /**
     * Created lazily by findCachedView. It maps view ids to views.
     */
    private HashMap viewCache;

    private TabPagerAdapter pagerAdapter;
    private LocationViewModel viewModel;

    public CurrentLocationActivity() {
        super(null, 1, null);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_current_location);
        setupToolbar();
        viewModel = (LocationViewModel) getViewModel(LocationViewModel.class, null);
        setupViewPager();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is checked again on every call, so a permission granted in system
        // settings is picked up on return.
        refreshLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        i.b(menuItem, "item");
        // Only this one item id is handled, as back navigation. Every other item goes to the
        // superclass.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    public static final void access$hidePermissionErrorView(CurrentLocationActivity currentLocationActivity) {
        currentLocationActivity.hidePermissionError();
    }

    public static final void access$onRetryClick(CurrentLocationActivity currentLocationActivity) {
        currentLocationActivity.refreshLocation();
    }

    public static final void access$showPermissionErrorView(CurrentLocationActivity currentLocationActivity) {
        currentLocationActivity.showPermissionError();
    }


    /**
     * A stored null reads as a miss, so an id with no view is looked up again on each call.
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
        i.a((Object) frameLayout, "currentLocationLayoutPermissionErrorView");
        frameLayout.setVisibility(8);
    }

    /**
     * The result observer toggles the permission error view, and on error hides the progress bar
     * and offers a retry. The view-state observer hides the progress bar once the state is Idle.
     * Fails if viewModel is unset.
     */
    private final void observeViewModel() {
        LocationViewModel locationViewModel = this.viewModel;
        if (locationViewModel != null) {
            LiveDataBinder.observe(locationViewModel.getResult(), this, new LiveDataObserver<LocationViewModel.Result>() {
                @Override
                public final void onChanged(LocationViewModel.Result result) {
                    i.b(result, "it");
                    if (result.hasLocationPermission()) {
                        CurrentLocationActivity.access$hidePermissionErrorView(CurrentLocationActivity.this);
                    } else {
                        CurrentLocationActivity.access$showPermissionErrorView(CurrentLocationActivity.this);
                    }
                    // Every error result opens a new dialog. Retry reruns refreshLocation,
                    // including a fresh permission check.
                    if (result.hasError()) {
                        ProgressBar progressBar = (ProgressBar) CurrentLocationActivity.this.findCachedView(R.id.pbLoadingCurrentLocationView);
                        i.a((Object) progressBar, "pbLoadingCurrentLocationView");
                        progressBar.setVisibility(8);
                        c_2.a_2 builder = new c_2.a_2(CurrentLocationActivity.this);
                        builder.b((int) R.string.errorTitle);
                        builder.a(result.getError().getMessage());
                        builder.b(R.string.action_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                CurrentLocationActivity.access$onRetryClick(CurrentLocationActivity.this);
                            }
                        });
                        builder.a((int) R.string.action_dismiss, (DialogInterface.OnClickListener) null);
                        builder.c();
                    }
                }
            });
            LocationViewModel locationViewModel2 = this.viewModel;
            if (locationViewModel2 != null) {
                LiveDataBinder.observe(locationViewModel2.getViewState(), this, new LiveDataObserver<ViewState>() {
                    @Override
                    public final void onChanged(ViewState viewState) {
                        i.b(viewState, "it");
                        if (i.a(viewState, LocationViewModel.Status.Idle.INSTANCE)) {
                            ProgressBar progressBar = (ProgressBar) CurrentLocationActivity.this.findCachedView(R.id.pbLoadingCurrentLocationView);
                            i.a((Object) progressBar, "pbLoadingCurrentLocationView");
                            progressBar.setVisibility(8);
                        }
                    }
                });
                return;
            }
            i.c("viewModel");
            throw null;
        }
        i.c("viewModel");
        throw null;
    }

    private final void refreshLocation() {
        LocationViewModel locationViewModel = this.viewModel;
        if (locationViewModel != null) {
            locationViewModel.loadCurrentLocation(IntentFactory.Companion.checkLocationPermission(this));
        } else {
            i.c("viewModel");
            throw null;
        }
    }

    private final void setupToolbar() {
        setSupportActionBar((Toolbar) findCachedView(R.id.currentLocationToolbar));
        androidx.appcompat.app.a_2 actionBar = i();
        if (actionBar != null) {
            actionBar.d(true);
        }
        androidx.appcompat.app.a_2 actionBar2 = i();
        if (actionBar2 != null) {
            actionBar2.e(true);
        }
    }

    private final void setupViewPager() {
        TimelineDetailsFragment detailsFragment = TimelineDetailsFragment.Companion.newInstance$default(TimelineDetailsFragment.Companion, null, true, 1, null);
        CurrentLocationMapFragment mapFragment = CurrentLocationMapFragment.Companion.newInstance();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        i.a((Object) supportFragmentManager, "supportFragmentManager");
        Map tabs = b0.a(new l<>(getString(R.string.details), detailsFragment), new l<>(getString(R.string.map), mapFragment));
        this.pagerAdapter = new TabPagerAdapter(supportFragmentManager, tabs);
        ViewPager viewPager = (ViewPager) findCachedView(R.id.currentLocationViewPager);
        i.a((Object) viewPager, "currentLocationViewPager");
        TabPagerAdapter tabPagerAdapter = this.pagerAdapter;
        if (tabPagerAdapter != null) {
            // The adapter must be set before the tabs are linked, since the tab layout builds its
            // tabs from the pager's adapter.
            viewPager.setAdapter(tabPagerAdapter);
            ((TabLayout) findCachedView(R.id.currentLocationTabs)).setupWithViewPager((ViewPager) findCachedView(R.id.currentLocationViewPager));
            return;
        }
        i.c("viewPagerAdapter");
        throw null;
    }

    /**
     * Each call replaces the click listener on the error view. Tapping it offers to open location
     * settings, and the next onResume reloads and hides the error once permission is granted.
     */
    private final void showPermissionError() {
        FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.currentLocationLayoutPermissionErrorView);
        i.a((Object) frameLayout, "currentLocationLayoutPermissionErrorView");
        frameLayout.setVisibility(0);
        ((FrameLayout) findCachedView(R.id.currentLocationLayoutPermissionErrorView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                c_2.a_2 builder = new c_2.a_2(CurrentLocationActivity.this);
                builder.b((int) R.string.location_permission_dialog_title);
                builder.a((int) R.string.location_permission_dialog_description);
                builder.b((int) R.string.settings_location, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        CurrentLocationActivity currentLocationActivity = CurrentLocationActivity.this;
                        currentLocationActivity.startActivity(IntentFactory.Companion.locationSettingsIntent(currentLocationActivity));
                    }
                });
                builder.a((int) R.string.action_dismiss, (DialogInterface.OnClickListener) null);
                builder.c();
            }
        });
    }
}
