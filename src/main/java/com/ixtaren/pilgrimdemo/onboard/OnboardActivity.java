/*
 * Runs the onboarding flow by observing the step LiveData of OnboardViewModel and swapping the
 * matching fragment into R.id.mainContent for each step. The fragments move the flow forward by
 * calling back into the view model, so this activity only reacts to step changes. When the flow
 * finishes, it records SEEN_ONBOARDING in the default shared preferences and opens MainActivity.
 * Location permission results arrive here and are handed to the fragment tagged
 * "OnboardLocationFragment". Once the stored flag is true, onCreate opens the main screen at once.
 */
package com.ixtaren.pilgrimdemo.onboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ixtaren.internal.util.DeviceUtils;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;
import com.ixtaren.pilgrimdemo.base.BaseFragment;
import com.ixtaren.pilgrimdemo.main.MainActivity;

public final class OnboardActivity extends BaseActivity {

    public static final Companion Companion = new Companion();

    /**
     * The background-drawing flag has to be set before the color is applied, or the status bar
     * color is not drawn. Below Lollipop, or when there is no window, the method returns without
     * doing anything.
     */
    private final void applyStatusBarColor(int colorRes) {
        Window window;
        if (!DeviceUtils.hasLollipopAndAbove() || (window = getWindow()) == null) {
            return;
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * The flag is stored before openMain finishes this activity, so every later launch skips
     * onboarding.
     */
    private final void completeOnboarding() {
        markOnboardingSeen();
        openMain(true);
    }

    /**
     * Reads the flag written by markOnboardingSeen. A missing key reads as false, so onboarding
     * shows on a first launch.
     */
    private final boolean hasSeenOnboarding() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SEEN_ONBOARDING", false);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences return true at once.
     */
    private final void markOnboardingSeen() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("SEEN_ONBOARDING", true);
        edit.apply();
    }

    /**
     * Finishing after the start keeps Back in MainActivity from returning to onboarding. Only
     * completeOnboarding passes true, and only then is the transition animation suppressed.
     */
    private final void openMain(boolean fromOnboarding) {
        Intent intent = MainActivity.Companion.createOnboardingIntent(this, fromOnboarding);
        if (fromOnboarding) {
            // FLAG_ACTIVITY_NO_ANIMATION
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Maps each step the view model emits to a screen and ignores null. FINISH ends onboarding,
     * and so does BATTERY_OPTIMIZATION on devices without battery exemptions.
     */
    private final void onStepChanged(OnboardViewModel.OnboardStep step) {
        if (step == null) {
            return;
        }
        switch (step) {
            case VALUE_PROP:
                showValueProp();
                break;
            case LOCATION:
                showLocation();
                break;
            case NOTIFICATIONS:
                showNotifications();
                break;
            case BATTERY_OPTIMIZATION:
                // battery optimization exemptions only exist from API 23 on
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    completeOnboarding();
                    break;
                }
                showBatteryOptimization();
                break;
            case FINISH:
                completeOnboarding();
                break;
            case LOCATION_ERROR:
                showFragment(OnboardLocationErrorFragment.Companion.create(), "OnboardLocationErrorFragment");
                break;
            default:
                break;
        }
    }

    /**
     * Only this step switches the status bar to the brand color. onCreate sets the light
     * background.
     */
    private final void showBatteryOptimization() {
        applyStatusBarColor(R.color.brand);
        showFragment(OnboardBatteryOptimizationFragment.Companion.create(), "OnboardBatteryOptimizationFragment");
    }

    /**
     * The tag given here is the one used to find the fragment again in
     * onRequestPermissionsResult. The literal names must stay identical in both places.
     */
    private final void showFragment(BaseFragment baseFragment, String tag) {
        // Each step is pushed as its own back-stack entry. onBackPressed relies on this count, and
        // onRequestPermissionsResult relies on the tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, baseFragment, tag).addToBackStack(tag).commit();
    }

    private final void showLocation() {
        showFragment(OnboardLocationFragment.Companion.create(), "OnboardLocationFragment");
    }

    private final void showNotifications() {
        showFragment(OnboardNotificationsFragment.Companion.create(), "OnboardNotificationsFragment");
    }

    private final void showValueProp() {
        showFragment(OnboardValuePropFragment.Companion.create(), "OnboardValuePropFragment");
    }

    @Override
    public void onBackPressed() {
        // Popping the only entry would leave an empty container, so the activity finishes instead.
        // For example, on Notifications the count is 3 (value prop, location, notifications), and
        // Back returns to Location.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Returning users are sent to the main screen. openMain finishes this activity.
        if (hasSeenOnboarding()) {
            openMain(false);
        }
        setContentView(R.layout.activity_onboard);
        // LiveData delivers the current value once the activity is started, so the VALUE_PROP set
        // in the view model's constructor shows the first screen.
        createViewModel(OnboardViewModel.class, null).getStep().observe(this, step -> onStepChanged(step));
        applyStatusBarColor(R.color.lightBackground);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1001 is the code OnboardLocationFragment passes when asking for permissions. Because the
        // request goes through the activity, the result lands here and has to be forwarded.
        // Results with any other code are dropped.
        if (requestCode == 1001) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("OnboardLocationFragment");
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a plain explicit intent with no extras.
         */
        public final Intent createIntent(Context context) {
            return new Intent(context, OnboardActivity.class);
        }
    }

}
