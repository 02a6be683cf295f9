/*
 * Supplies app-wide objects to the injector; each provider that needs Android state takes the
 * Application and passes on its application context rather than the Application itself.
 */
package com.ixtaren.pilgrimdemo.di;

import android.app.Application;
import android.content.Context;

import com.ixtaren.pilgrimdemo.App;
import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import org.threeten.bp.ZoneId;

public final class AppModule {
    public AppDatabase provideAppDatabase(Application application) {
        Context applicationContext = application.getApplicationContext();
        return App.Companion.database(applicationContext);
    }

    public PilgrimSdkWrapper providePilgrimManager(Application application) {
        Context applicationContext = application.getApplicationContext();
        // Builds a new wrapper on every call; the module keeps no cached instance.
        return new PilgrimSdkWrapper(applicationContext);
    }

    public UserSettings provideAppStore(Application application) {
        Context applicationContext = application.getApplicationContext();
        return App.Companion.session(applicationContext);
    }

    public ZoneId provideZoneId() {
        // Reads the device zone at call time, so a later zone change shows only in values provided
        // afterwards.
        return ZoneId.systemDefault();
    }
}
