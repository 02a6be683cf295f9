/*
 * Hosts the main screen: a bottom bar picks a page, and showPage sets the toolbar and tab row
 * through updateToolbarForPage, then swaps that page's fragment into the content frame, while a
 * tab listener swaps fragments within the geofence and my-location pages. The two my-location tab
 * fragments and the geofence map fragment are built once each through lazy holders and reused; the
 * other page fragments are built on each visit. Intent extras from the companion choose the first
 * page, which onCreate shows before attaching any listener. A live-mode button and the trip page's
 * journey callbacks switch the SDK's foreground mode on and off.
 */
package com.ixtaren.pilgrimdemo.main;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.main.settings.SettingsFragment;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsFragment;
import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineFragment;
import com.ixtaren.pilgrimdemo.main.trip.TripFragment;
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsFragment;
import com.ixtaren.pilgrimdemo.main.visits.list.TrackingFragment;
import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapFragment;
import com.ixtaren.pilgrimdemo.util.NotificationHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends BaseActivity {
    /**
     * Only a fresh onCreate sets this, from the onboarding extra; the first timeline page receives
     * it and clears it, so later visits to the timeline pass false.
     */
    private boolean fromOnboarding;
    /**
     * Each holder creates its tab fragment on first use and then returns the same instance, so
     * switching tabs re-adds one fragment per tab. The geofence visits tab has no holder and is
     * built anew each time.
     */
    private final Lazy<GeofenceMapFragment> geofenceMapLazy;
    private final Lazy<TimelineDetailsFragment> timelineLazy;
    private final Lazy<TrackingFragment> trackingLazy;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * onCreate reads the flag only when there is no saved state, so it reaches the timeline
         * once per fresh launch.
         */
        public final Intent createOnboardingIntent(Context context, boolean fromOnboarding) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("from_onboarding", fromOnboarding);
            return intent;
        }

        public final Intent createTripIntent(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            // These target strings must equal the ones compared in handleNavigationTarget, or the
            // intent opens no page.
            intent.putExtra("navigation_target", "trip_event");
            return intent;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createGeofenceIntent(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("navigation_target", "geofence_event");
            return intent;
        }
    }

    public MainActivity() {
        this.geofenceMapLazy = LazyKt.lazy(GeofenceMapTabProvider.INSTANCE);
        this.timelineLazy = LazyKt.lazy(TimelineTabProvider.INSTANCE);
        this.trackingLazy = LazyKt.lazy(TrackingTabProvider.INSTANCE);
    }

    // Accessors used by the tab selection listener.
    public static final Fragment myLocationFragmentAt(MainActivity activity, int tabPosition) {
        return activity.getMyLocationFragment(tabPosition);
    }

    public static final Fragment geofenceFragmentAt(MainActivity activity, int tabPosition) {
        return activity.getGeofenceFragment(tabPosition);
    }

    /**
     * Returns whether pageId is a known page; the bottom bar listener passes this result on, so
     * false refuses the selection. A null tabPosition uses the tab row's current selection, which
     * is 0 after updateToolbarForPage rebuilds the row, because TabLayout selects the first tab
     * added to an empty row. handleNavigationTarget passes true for setInBottomNavigation so the
     * bar moves to match; a tap on the bar selects the item by itself.
     */
    private final boolean showPage(int pageId, Integer tabPosition, boolean setInBottomNavigation) {
        Fragment fragment;
        // The header is set first because the geofence and my-location cases read the tab row that
        // this call has just rebuilt.
        updateToolbarForPage(pageId);
        switch (pageId) {
            case R.id.navigation_faq:
                fragment = SettingsFragment.Companion.newInstance();
                break;
            case R.id.navigation_geofences:
                // Example: a tap on the geofence item passes null, the rebuilt row reports 0, and
                // the map fragment from its lazy holder is shown.
                fragment = getGeofenceFragment(tabPosition == null ? ((TabLayout) findViewById(R.id.tabLayout)).getSelectedTabPosition() : tabPosition.intValue());
                break;
            case R.id.navigation_my_location:
                fragment = getMyLocationFragment(tabPosition == null ? ((TabLayout) findViewById(R.id.tabLayout)).getSelectedTabPosition() : tabPosition.intValue());
                break;
            case R.id.navigation_timeline:
                fragment = TimelineFragment.Companion.newInstance(this.fromOnboarding);
                this.fromOnboarding = false;
                break;
            case R.id.navigation_trip:
                fragment = TripFragment.Companion.newInstance();
                break;
            default:
                return false;
        }
        // There is no addToBackStack, so these swaps add no entry for onBackPressed to pop.
        getSupportFragmentManager().beginTransaction().replace(R.id.flViews, fragment).commit();
        if (setInBottomNavigation) {
            ((BottomNavigationView) findViewById(R.id.navigation)).setSelectedItemId(pageId);
        }
        return true;
    }

    /**
     * This is the completion callback given to enableForeground; the button stays disabled from
     * toggleLiveMode until it runs.
     */
    private static final void enableLiveButton(MainActivity mainActivity) {
        ((MaterialButton) mainActivity.findViewById(R.id.btnLiveMode)).setEnabled(true);
    }

    private final TimelineDetailsFragment getTimelineTab() {
        return this.timelineLazy.getValue();
    }

    private final TrackingFragment getTrackingTab() {
        return this.trackingLazy.getValue();
    }

    private final GeofenceMapFragment getGeofenceMapTab() {
        return this.geofenceMapLazy.getValue();
    }

    /**
     * The trip target passes 3 as tabPosition, which the trip case of showPage ignores. Any other
     * value matches neither branch, so no page is shown.
     */
    private final void handleNavigationTarget(String value) {
        if (Intrinsics.areEqual(value, "geofence_event")) {
            // Example: createGeofenceIntent gives geofence_event, the tab row is rebuilt with two
            // tabs, and getGeofenceFragment(1) selects the second tab and returns a new visits
            // fragment.
            showPage(R.id.navigation_geofences, 1, true);
        } else if (Intrinsics.areEqual(value, "trip_event")) {
            showPage(R.id.navigation_trip, 3, true);
        }
    }

    /**
     * Null opens the page on the tab row's default selection, and false is passed because the bar
     * selects the tapped item itself once this returns true.
     */
    private static final boolean onNavigationItemSelected(MainActivity mainActivity, MenuItem menuItem) {
        return mainActivity.showPage(menuItem.getItemId(), null, false);
    }

    /**
     * With a null listener, the positive button only dismisses the dialog.
     */
    private static final void onInfoClicked(MainActivity mainActivity, View view) {
        new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setTitle(2131755282).setMessage(2131755281).setPositiveButton(2131755280, null).show();
    }

    private static final void onLiveButtonClicked(MainActivity mainActivity, View view) {
        mainActivity.toggleLiveMode();
    }

    /**
     * Position 0 is the timeline details tab and 1 is the tracking tab, each from its lazy holder.
     * Any other position throws, including the -1 that TabLayout reports when no tab is selected.
     */
    private final Fragment getMyLocationFragment(int tabPosition) {
        BaseFragment tab;
        if (tabPosition == 0) {
            tab = getTimelineTab();
        } else if (tabPosition == 1) {
            tab = getTrackingTab();
        } else {
            throw new IllegalStateException("Unknown tab position: " + tabPosition);
        }
        return tab;
    }

    /**
     * Position 0 reuses the lazy map fragment. Position 1 also selects the second tab, so the row
     * matches when handleNavigationTarget opens the page, and it builds a new visits fragment on
     * each call.
     */
    private final Fragment getGeofenceFragment(int tabPosition) {
        if (tabPosition == 0) {
            return getGeofenceMapTab();
        }
        if (tabPosition == 1) {
            TabLayout.Tab tab = ((TabLayout) findViewById(R.id.tabLayout)).getTabAt(1);
            if (tab != null) {
                tab.select();
            }
            return GeofenceVisitsFragment.Companion.create();
        }
        throw new IllegalStateException("Unknown tab position: " + tabPosition);
    }

    /**
     * A subtitle set to INVISIBLE on the faq and trip pages keeps its space, while GONE frees it.
     * The geofences page hides the whole toolbar and shows only the tab row. The geofence and
     * my-location cases empty the tab row and add two fresh tabs, which selects the first; the
     * other pages only hide the row and leave its tabs in place.
     */
    private final void updateToolbarForPage(int pageId) {
        int moreInfoVisibility = View.GONE;
        switch (pageId) {
            case R.id.navigation_faq:
                ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setText(2131755317);
                ((TextView) findViewById(R.id.tvSubtitle)).setVisibility(View.INVISIBLE);
                ((TabLayout) findViewById(R.id.tabLayout)).setVisibility(View.GONE);
                break;
            case R.id.navigation_geofences:
                ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tvSubtitle)).setVisibility(View.GONE);
                ((TabLayout) findViewById(R.id.tabLayout)).setVisibility(View.VISIBLE);
                ((TabLayout) findViewById(R.id.tabLayout)).removeAllTabs();
                ((TabLayout) findViewById(R.id.tabLayout)).addTab(((TabLayout) findViewById(R.id.tabLayout)).newTab().setText(2131755120));
                ((TabLayout) findViewById(R.id.tabLayout)).addTab(((TabLayout) findViewById(R.id.tabLayout)).newTab().setText(2131755119));
                break;
            case R.id.navigation_my_location:
                ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setText(2131755316);
                ((TextView) findViewById(R.id.tvSubtitle)).setVisibility(View.GONE);
                ((TabLayout) findViewById(R.id.tabLayout)).setVisibility(View.VISIBLE);
                ((TabLayout) findViewById(R.id.tabLayout)).removeAllTabs();
                ((TabLayout) findViewById(R.id.tabLayout)).addTab(((TabLayout) findViewById(R.id.tabLayout)).newTab().setText(2131755076));
                ((TabLayout) findViewById(R.id.tabLayout)).addTab(((TabLayout) findViewById(R.id.tabLayout)).newTab().setText(2131755118));
                break;
            case R.id.navigation_timeline:
                ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setText(2131755318);
                ((TextView) findViewById(R.id.tvSubtitle)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvSubtitle)).setText(2131755310);
                ((TabLayout) findViewById(R.id.tabLayout)).setVisibility(View.GONE);
                break;
            case R.id.navigation_trip:
                ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTitle)).setText(2131755319);
                ((TextView) findViewById(R.id.tvSubtitle)).setVisibility(View.INVISIBLE);
                ((TabLayout) findViewById(R.id.tabLayout)).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The more-info icon shows only on the timeline page and is hidden for every other id,
        // known or not.
        ImageView ivMoreInfo = (ImageView) findViewById(R.id.ivMoreInfo);
        if (pageId == R.id.navigation_timeline) {
            moreInfoVisibility = View.VISIBLE;
        }
        ivMoreInfo.setVisibility(moreInfoVisibility);
    }

    /**
     * The enabled flag works as a busy lock: the button is disabled before the switch, so taps are
     * ignored until it is enabled again, which happens at once when stopping and through
     * enableLiveButton when starting. The SDK's own state, not the button label, chooses the
     * direction.
     */
    private final void toggleLiveMode() {
        if (((MaterialButton) findViewById(R.id.btnLiveMode)).isEnabled()) {
            ((MaterialButton) findViewById(R.id.btnLiveMode)).setEnabled(false);
            if (!PilgrimSdk.Companion.isForegroundModeEnabled(this)) {
                startForegroundMode();
            } else {
                stopForegroundMode();
            }
        }
    }

    /**
     * The label and tint change at once, before the SDK's callback runs. onCreate and
     * onJourneyStarted call this directly, without the busy lock in toggleLiveMode.
     */
    public final void startForegroundMode() {
        Notification createForegroundNotification = NotificationHelper.Companion.createForegroundNotification(this);
        String channelName;
        String channelId;
        // Notification channels exist only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelName = getApplicationContext().getResources().getString(2131755109);
            channelId = createForegroundNotification.getChannelId();
        } else {
            channelId = "";
            channelName = "";
        }
        PilgrimSdk.Companion.enableForeground(this, createForegroundNotification, channelId, channelName, () -> enableLiveButton(this));
        ((MaterialButton) findViewById(R.id.btnLiveMode)).setIconTintResource(2131034146);
        ((MaterialButton) findViewById(R.id.btnLiveMode)).setText(2131755132);
    }

    /**
     * Unlike starting, stopping re-enables the button right away, with no callback to wait for.
     */
    public final void stopForegroundMode() {
        ((MaterialButton) findViewById(R.id.btnLiveMode)).setIconTintResource(2131034150);
        PilgrimSdk.Companion.stopForeground(this);
        ((MaterialButton) findViewById(R.id.btnLiveMode)).setEnabled(true);
        ((MaterialButton) findViewById(R.id.btnLiveMode)).setText(2131755131);
    }

    /**
     * Called by the trip page once a journey has started: live mode runs while a journey does, as
     * onCreate keeps it.
     */
    public final void onJourneyStarted() {
        startForegroundMode();
    }

    /**
     * Called by the trip page once the journey has ended (completed, cancelled or checked in).
     */
    public final void onJourneyFinished() {
        stopForegroundMode();
    }

    @Override
    public void onBackPressed() {
        // When the fragment back stack has an entry, this pops the latest one; with none, the
        // default handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bar item id and tab position so that onCreate can rebuild the header.
        // getSelectedTabPosition gives -1 when no tab is selected, and getTabAt turns that into
        // null on restore.
        outState.putInt("page", ((BottomNavigationView) findViewById(R.id.navigation)).getSelectedItemId());
        outState.putInt("tab", ((TabLayout) findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492895);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Read before the first showPage, which is the call that consumes it. A recreated activity
        // has consumed it already.
        this.fromOnboarding = savedInstanceState == null && getIntent().getBooleanExtra("from_onboarding", false);
        String stringExtra = getIntent().getStringExtra("navigation_target");
        // A recreated activity keeps the page and tab that the fragment manager and bottom bar
        // restore, and sets its toolbar and tab row to match. Else a null or empty target opens
        // the timeline, and any other value goes to handleNavigationTarget.
        boolean noTarget = stringExtra == null || stringExtra.length() == 0;
        if (savedInstanceState != null) {
            // Rebuilding the header reselects tab 0, and only then is the saved tab selected; no
            // listener is attached yet, so neither selection swaps fragments.
            updateToolbarForPage(savedInstanceState.getInt("page"));
            TabLayout.Tab tab = ((TabLayout) findViewById(R.id.tabLayout)).getTabAt(savedInstanceState.getInt("tab"));
            if (tab != null) {
                tab.select();
            }
        } else if (noTarget) {
            showPage(R.id.navigation_timeline, null, false);
        } else {
            handleNavigationTarget(stringExtra);
        }
        ((BottomNavigationView) findViewById(R.id.navigation)).setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(this, item));
        ((ImageView) findViewById(R.id.ivMoreInfo)).setOnClickListener(view -> onInfoClicked(this, view));
        MaterialButton materialButton = (MaterialButton) findViewById(R.id.btnLiveMode);
        PilgrimSdk.Companion companion = PilgrimSdk.Companion;
        // The label follows the SDK's current foreground state, so it is correct after a restart
        // or recreation.
        materialButton.setText(companion.isForegroundModeEnabled(this) ? 2131755132 : 2131755131);
        materialButton.setOnClickListener(view -> onLiveButtonClicked(this, view));
        ((TabLayout) findViewById(R.id.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The bar's current item decides which page's fragments the tab positions map to:
                // the geofence page uses its own, and every other page uses the my-location ones.
                if (((BottomNavigationView) MainActivity.this.findViewById(R.id.navigation)).getSelectedItemId() == R.id.navigation_geofences) {
                    MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.flViews, MainActivity.geofenceFragmentAt(MainActivity.this, tab.getPosition())).commit();
                    return;
                }
                MainActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.flViews, MainActivity.myLocationFragmentAt(MainActivity.this, tab.getPosition())).commit();
            }
        });
        // The SDK starts on every creation, and a journey still in progress turns live mode back
        // on.
        companion.start(this);
        if (companion.get().getCurrentJourney(this) != null) {
            startForegroundMode();
        }
    }
}
