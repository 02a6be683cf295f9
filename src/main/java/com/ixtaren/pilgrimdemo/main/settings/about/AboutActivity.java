/*
 * Shows the About screen: a toolbar with an Up arrow and a line giving the installed version name
 * and version code. onCreate reads both from the package manager for the app's own package. The Up
 * arrow returns the user as Back would. Other screens open it through the Companion launcher's
 * createIntent.
 */
package com.ixtaren.pilgrimdemo.main.settings.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;

/**
 * Says what the app is and which version is installed.
 */
public final class AboutActivity extends BaseActivity {
    /**
     * One shared launcher; its private constructor makes this field the only instance.
     */
    public static final AboutActivityLauncher Companion = new AboutActivityLauncher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.aboutToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        PackageInfo packageInfo;
        try {
            // Flag 0 asks only for the basic package data, which already includes versionName and
            // versionCode.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
        ((TextView) findViewById(R.id.tvAboutVersion)).setText(
                getString(R.string.about_version, packageInfo.versionName, packageInfo.versionCode));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Anything other than the Up arrow goes to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public static final class AboutActivityLauncher {
        private AboutActivityLauncher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, AboutActivity.class);
        }
    }
}
