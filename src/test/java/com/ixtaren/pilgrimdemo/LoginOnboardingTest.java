/*
 * Tests the way from launch to the main screen: a new user's login and onboarding, a returning
 * user, an unknown code, the terms links and access-code help screen, a denied location permission
 * and the back button. The first test takes its code and expected credentials from the remote
 * config template under stubs, so it follows whatever that file holds. Onboarding steps are
 * identified by fragment tag in mainContent. proceed and shown idle the main looper so fragment
 * transactions and posted work have run before each check.
 */
package com.ixtaren.pilgrimdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrimdemo.login.AccessCodeActivity;
import com.ixtaren.pilgrimdemo.main.MainActivity;
import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineFragment;
import com.ixtaren.pilgrimdemo.onboard.OnboardActivity;
import com.ixtaren.pilgrimdemo.util.UserSettings;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login with an access code, the access-code help screen and onboarding up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginOnboardingTest {
    /**
     * Robolectric gives every test a new application (TestApp), so these preferences start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void newUserLogsInAndGoesThroughOnboardingToTheTimeline() throws Exception {
        JsonObject template;
        // Read relative to the working directory in which the tests run.
        try (Reader in = new FileReader("stubs/firebase/remote_config.json")) {
            template = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject condition = template.getAsJsonArray("conditions").get(0).getAsJsonObject();
        // Captures the quoted text in the final ['...']) of the first condition's expression; for
        // example, an expression ending in ['ABC']) gives ABC, and the test fails if there is no
        // match.
        Matcher code = Pattern.compile("\\['([^']+)'\\]\\)$").matcher(condition.get("expression").getAsString());
        assertTrue(code.find());
        JsonObject parameters = template.getAsJsonObject("parameters");
        String[] values = new String[3];
        String[] keys = {"PILGRIM_SDK_CLIENT_ID", "PILGRIM_SDK_CLIENT_SECRET", "PARTNER_NAME"};
        for (int i = 0; i < 3; i++) {
            // Each key's value under that condition's name, which is the value a user with this
            // code gets.
            values[i] = parameters.getAsJsonObject(keys[i]).getAsJsonObject("conditionalValues")
                    .getAsJsonObject(condition.get("name").getAsString()).get("value").getAsString();
        }

        Activity login = StartAppTest.launch();
        logIn(login, code.group(1));
        assertEquals(values[0], prefs.getString(keys[0], null));
        assertEquals(values[1], prefs.getString(keys[1], null));
        assertEquals(values[2], new UserSettings(app).getPartnerName());
        PilgrimSdk.get();
        // The SDK's request URLs must carry the saved client id and secret as query parameters.
        assertTrue(Requests.getInstance().createStillSailingRequest().getUrl()
                .endsWith("?client_id=" + values[0] + "&client_secret=" + values[1]));
        // Login starts OnboardActivity and finishes itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Turned off first so the check after the notifications step shows that step turning it
        // back on.
        App.Companion.session(app).setTripUpdatesEnabled(false);
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, next).setup().get();
        proceed(onboard, "OnboardValuePropFragment");
        proceed(onboard, "OnboardLocationFragment");
        // Every requested permission is granted and reported back with request code 1001; a new
        // int array is all zeros, which is PERMISSION_GRANTED.
        String[] requested = shadowOf(onboard).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        onboard.onRequestPermissionsResult(1001, requested, new int[requested.length]);
        proceed(onboard, "OnboardNotificationsFragment");
        assertTrue(App.Companion.session(app).isTripUpdatesEnabled());
        proceed(onboard, "OnboardBatteryOptimizationFragment");
        // The battery step asks the system to ignore battery optimizations; an OK result is
        // delivered and the looper idled so the activity acts on it.
        Intent battery = shadowOf(onboard).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        shadowOf(onboard).receiveResult(battery, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(onboard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("from_onboarding", false));
        // The main screen is opened from onboarding and has no navigation target.
        assertNull(main.getStringExtra("navigation_target"));
        // getNextStartedActivity removes what it returns, so this requires one further started
        // activity, and it must not be MainActivity again.
        assertNotEquals(main.getComponent(), shadowOf(onboard).getNextStartedActivity().getComponent());
        assertTrue(onboard.isFinishing());
        assertTrue(prefs.getBoolean("SEEN_ONBOARDING", false));

        MainActivity page = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen opens on the timeline.
        assertTrue(shown(page, R.id.flViews) instanceof TimelineFragment);
    }

    @Test
    public void returningUserSkipsLoginAndOnboarding() throws Exception {
        // Saved credentials and the onboarding flag take the place of a past login.
        prefs.edit().putString("PILGRIM_SDK_CLIENT_ID", "id").putString("PILGRIM_SDK_CLIENT_SECRET", "secret")
                .putBoolean("SEEN_ONBOARDING", true).commit();
        Activity login = StartAppTest.launch();
        // Even with credentials, the login screen forwards to OnboardActivity and finishes.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        Activity onboard = Robolectric.buildActivity(OnboardActivity.class, next).setup().get();
        Intent main = shadowOf(onboard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the extra must be present and false.
        assertFalse(main.getBooleanExtra("from_onboarding", true));
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void unknownCodeShowsTheErrorAndStays() throws Exception {
        Activity login = StartAppTest.launch();
        logIn(login, "NOT-A-CODE");
        // The toast shows the invalid-code message, nothing is started and no client id is saved.
        assertEquals(login.getString(R.string.login_invalid_access_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs.getString("PILGRIM_SDK_CLIENT_ID", ""));
    }

    @Test
    public void termsLinksAndHelpScreenOpen() throws Exception {
        Activity login = StartAppTest.launch();
        CheckBox terms = login.findViewById(R.id.checkbox);
        // The terms label holds two links: the first opens the terms and the second the privacy
        // page, each as a started intent whose data is the link.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        links[0].onClick(terms);
        assertEquals(login.getString(R.string.login_link_terms_and_conditions),
                shadowOf(login).getNextStartedActivity().getDataString());
        links[1].onClick(terms);
        assertEquals(login.getString(R.string.login_link_privacy), shadowOf(login).getNextStartedActivity().getDataString());

        login.findViewById(R.id.textViewAccessCodeHelp).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccessCodeActivity.class.getName(), next.getComponent().getClassName());
        // The help screen is built from the intent the help link started.
        Activity help = Robolectric.buildActivity(AccessCodeActivity.class, next).setup().get();
        assertEquals(1, ((TextView) help.findViewById(R.id.tvContent3)).getUrls().length);
        TextView cityGuide = help.findViewById(R.id.tvCityGuide);
        assertEquals(help.getString(R.string.access_code_city_guide), cityGuide.getText().toString());
        // The city guide link points to a Play Store listing.
        assertTrue(cityGuide.getUrls()[0].getURL().startsWith("https://play.google.com/store/apps/details?id="));
        assertEquals(1, ((TextView) help.findViewById(R.id.tvSwarm)).getUrls().length);
        // Up closes the help screen but leaves login open beneath it.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void deniedLocationShowsTheErrorScreenUntilGranted() {
        // Built with no intent, so onboarding starts at its first step.
        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class).setup();
        OnboardActivity onboard = controller.get();
        proceed(onboard, "OnboardValuePropFragment");
        proceed(onboard, "OnboardLocationFragment");
        String[] requested = shadowOf(onboard).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[requested.length];
        // Every permission is denied, so the location error step follows.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        onboard.onRequestPermissionsResult(1001, requested, denied);

        proceed(onboard, "OnboardLocationErrorFragment");
        // The error step's button opens this app's details in the system settings.
        Intent settings = shadowOf(onboard).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Resuming re-checks the permission: while it is still denied the error step stays, and
        // once coarse location is granted, resuming moves on to notifications.
        controller.pause().resume();
        assertEquals("OnboardLocationErrorFragment", shown(onboard).getTag());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        assertEquals("OnboardNotificationsFragment", shown(onboard).getTag());
    }

    @Test
    public void backStepsBackThenLeaves() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        proceed(onboard, "OnboardValuePropFragment");
        // Back from the location step returns to the first step; back again from there finishes
        // the activity.
        onboard.onBackPressed();
        assertEquals("OnboardValuePropFragment", shown(onboard).getTag());
        assertFalse(onboard.isFinishing());
        onboard.onBackPressed();
        assertTrue(onboard.isFinishing());
    }

    /** Enters the code, ticks the terms and logs in; the button is enabled only with both. */
    private static void logIn(Activity login, String code) {
        Button button = login.findViewById(R.id.buttonLoginAuthenticate);
        EditText codeField = login.findViewById(R.id.editTextAccessCode);
        // A blank code with the terms ticked must leave the button disabled; a real code then
        // enables it.
        codeField.setText(" ");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        assertFalse(button.isEnabled());
        codeField.setText(code);
        assertTrue(button.isEnabled());
        button.performClick();
        // Idled so the work the click posts to the main thread has run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the step with this tag shows and presses its button. */
    private static void proceed(FragmentActivity activity, String tag) {
        Fragment step = shown(activity);
        assertEquals(tag, step.getTag());
        // Idles after the click so the next step's fragment transaction is committed.
        step.requireView().findViewById(R.id.buttonOnboardContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(FragmentActivity activity) {
        return shown(activity, R.id.mainContent);
    }

    private static Fragment shown(FragmentActivity activity, int container) {
        // Idled first so pending fragment transactions are applied; returns null if the container
        // holds no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }
}
