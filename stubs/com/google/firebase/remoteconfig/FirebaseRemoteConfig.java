package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config, which cannot run here (it fetches from Google's servers):
 * one instance per default FirebaseApp. fetch takes the values of the server-side template into a
 * fetched set, activate makes the fetched set the active one, and getString reads the active set,
 * "" for a key it lacks. The template is the file stubs/firebase/remote_config.json (read from the
 * working directory), laid out as a Remote Config template: conditions in priority order, each an
 * expression app.userProperty['name'].exactlyMatches(['value', ...]) on the user properties set
 * through FirebaseAnalytics, and parameters with an optional defaultValue and conditionalValues by
 * condition name. A fetch fails when the file cannot be read.
 */
public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final String TEMPLATE = "stubs/firebase/remote_config.json";
    private static final Pattern CONDITION =
            Pattern.compile("app\\.userProperty\\['([^']+)'\\]\\.exactlyMatches\\(\\['(.*)'\\]\\)");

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
        Map<String, String> values;
        try {
            values = templateValues();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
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

    /**
     * The values the template gives this app's user: for each parameter, its value under the first
     * condition met, else its default; a parameter with neither is left out.
     */
    private Map<String, String> templateValues() throws IOException {
        JsonObject template;
        try (Reader in = Files.newBufferedReader(Paths.get(TEMPLATE), StandardCharsets.UTF_8)) {
            template = JsonParser.parseReader(in).getAsJsonObject();
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app.getApplicationContext());
        List<String> met = new ArrayList<>();
        for (JsonElement condition : template.getAsJsonArray("conditions")) {
            String expression = condition.getAsJsonObject().get("expression").getAsString();
            Matcher matcher = CONDITION.matcher(expression);
            if (!matcher.matches()) {
                throw new IOException("unsupported condition: " + expression);
            }
            String value = analytics.getUserProperty(matcher.group(1));
            if (value != null && Arrays.asList(matcher.group(2).split("',\\s*'")).contains(value)) {
                met.add(condition.getAsJsonObject().get("name").getAsString());
            }
        }
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : template.getAsJsonObject("parameters").entrySet()) {
            JsonObject parameter = entry.getValue().getAsJsonObject();
            JsonElement value = parameter.get("defaultValue");
            JsonObject conditional = parameter.getAsJsonObject("conditionalValues");
            for (String name : met) {
                if (conditional != null && conditional.has(name)) {
                    value = conditional.get(name);
                    break;
                }
            }
            if (value != null) {
                values.put(entry.getKey(), value.getAsJsonObject().get("value").getAsString());
            }
        }
        return values;
    }
}
