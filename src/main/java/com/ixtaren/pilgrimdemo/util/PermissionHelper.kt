/*
 * Static checks and requests for the runtime permissions and the battery-optimization exemption
 * the app needs, each branching on the running API level. The has* checks report true only when
 * every listed permission is granted. The request* calls start the system dialog, whose result
 * arrives in the activity's permission callback under the given request code. The intent builders
 * open this app's settings page or the system prompt to ignore battery optimization.
 */
package com.ixtaren.pilgrimdemo.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper {
    companion object {
        fun hasCoarseLocationPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        // Android 10+ uses the platform permission, older versions the Play Services one
        private val activityRecognitionPermissions = arrayOf(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "android.permission.ACTIVITY_RECOGNITION" else
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
        )

        /**
         * Checks only the permission matching the running API level, which is picked once when the
         * companion is first loaded.
         */
        fun hasActivityRecognitionPermission(context: Context): Boolean {
            return activityRecognitionPermissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        }

        /**
         * Before Android 10, background access comes with foreground location, so coarse alone
         * suffices; from 10 on, background location must also be granted.
         */
        fun hasBackgroundLocationPermission(context: Context): Boolean {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            }

            return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        }

        fun requestActivityRecognitionPermission(activity: Activity, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, activityRecognitionPermissions, requestCode)
        }

        /**
         * Asks for coarse and fine location, and on Android 10+ also asks for activity recognition
         * in the same dialog. Background location is not requested here.
         */
        fun requestLocationPermissions(activity: Activity, requestCode: Int) {
            val permissions =
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(activity, permissions + activityRecognitionPermissions, requestCode)
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
        }

        /**
         * Before Android 6 there is no battery optimization to be exempt from, so the answer is
         * false.
         */
        fun needsBatteryOptimizationExemption(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                return !pm.isIgnoringBatteryOptimizations(context.packageName)
            }
            return false
        }

        /**
         * The package: URI points the settings screen at this app's own details page.
         */
        fun createAppSettingsIntent(activity: Activity): Intent {
            val ret = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.packageName, null)
            ret.data = uri
            return ret
        }

        /**
         * Shows the system prompt to exempt this package directly; the lint suppression silences
         * the warning about requesting this exemption.
         */
        @SuppressLint("BatteryLife")
        fun createBatteryOptimizationIntent(context: Context): Intent {
            return Intent().apply {
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                data = Uri.parse("package:${context.packageName}")
            }
        }
    }
}
