package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which cannot run here (it fetches from Google's servers):
 * one instance per default FirebaseApp. fetch takes the values of the server-side template into a
 * fetched set, activate makes the fetched set the active one, and getString reads the active set,
 * "" for a key it lacks. The template holds no values yet, so every key reads "".
 */
public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** Fetches afresh every time: no fetch is cached, whatever the interval. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Map<String, String> values = templateValues();
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    /** Completes with true when fetched values were made active, false when none were waiting. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }

    /** The values the template gives this app's user; it has none yet. */
    private Map<String, String> templateValues() {
        return new HashMap<>();
    }
}
