/*
 * Robolectric tests of PermissionHelper's companion checks on a fresh shadowed Application. The
 * first test grants and revokes permissions step by step: coarse alone, then coarse with
 * background, then background alone. This shows that background location counts only while coarse
 * is also granted. The second flips the package's battery-optimization exemption both ways, then
 * checks that the app-settings intent targets this package's details page.
 */
package com.ixtaren.pilgrimdemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundLocationNeedsCoarseAndBackgroundGranted() {
        PermissionHelper.Companion helper = PermissionHelper.Companion;
        // Nothing is granted at the start, so the check is false.
        assertFalse(helper.hasCoarseLocationPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(helper.hasCoarseLocationPermission(app));
        assertFalse(helper.hasBackgroundLocationPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertTrue(helper.hasBackgroundLocationPermission(app));
        // Background is still granted here; only coarse is revoked, which makes background false
        // again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(helper.hasBackgroundLocationPermission(app));
    }

    @Test
    public void batteryExemptionAndSettingsIntentFollowTheDevice() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        assertTrue(PermissionHelper.Companion.needsBatteryOptimizationExemption(app));
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertFalse(PermissionHelper.Companion.needsBatteryOptimizationExemption(app));

        // The activity is built without setup, because it is only needed as a Context for the
        // intent.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        android.content.Intent intent = PermissionHelper.Companion.createAppSettingsIntent(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package: URI naming this app, so the intent opens the details page of this
        // app.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
