/*
 * A JUnit rule that, before each test, starts StubServer on a free port, points the SDK's server
 * setting at it and wraps the application in a TestDevice for its LocationManager. It saves the
 * client credentials and only then configures the SDK, which must see both the setting and the
 * credentials. After each test it clears the setting and stops the server; feed and await simply
 * delegate to the device.
 */
package com.ixtaren.pilgrimdemo;

import android.content.Context;
import android.location.LocationManager;
import androidx.preference.PreferenceManager;
import com.ixtaren.internal.network.request.Requests;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;

/**
 * For tests that feed locations to the SDK: the stand-in server on a free port, the device of {@link TestDevice}
 * and the SDK configured as the login leaves it. {@link #feed} hands the SDK one fix.
 */
public class LocationFeed extends ExternalResource {
    public StubServer server;
    public App app;
    public LocationManager locationManager;
    private TestDevice device;

    @Override
    protected void before() throws Exception {
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA_DIR));
        System.setProperty(Requests.SERVER_URL_SETTING, server.getUrl());
        app = (App) RuntimeEnvironment.getApplication();
        device = new TestDevice(app);
        locationManager = device.locationManager;
        // As the login leaves them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PILGRIM_SDK_CLIENT_ID", "demo-key")
                .putString("PILGRIM_SDK_CLIENT_SECRET", "demo-secret").commit();
        app.configurePilgrimSdk();
    }

    @Override
    protected void after() {
        // Cleared so that a later test does not send requests to this stopped server.
        System.clearProperty(Requests.SERVER_URL_SETTING);
        server.stop();
    }

    public void feed(double lat, double lng) throws Exception {
        device.feed(lat, lng);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        TestDevice.await(condition);
    }
}
