/*
 * Robolectric tests of SettingsFragment inside MainActivity, built on the LocationFeed rule, which
 * supplies the Application and LocationManager, feeds fixes and provides await for the waits.
 * openSettings stores a partner name, starts MainActivity, selects the navigation_faq item and
 * keeps the SettingsFragment once it is attached. click performs a preference's click and idles
 * the looper. confirm presses the positive button of the latest dialog. next pops the intent
 * MainActivity started last and checks its class. The debug tests feed eight fixes through
 * openDebugScreen and read the log through rows, which binds each adapter position into a fresh
 * view holder.
 */
package com.ixtaren.pilgrimdemo.main.settings;

import static com.ixtaren.pilgrimdemo.LocationFeed.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtaren.internal.data.db.tables.DebugLogTable;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.pilgrim.PilgrimPreferences;
import com.ixtaren.pilgrim.DebugLogItem;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrimdemo.App;
import com.ixtaren.pilgrimdemo.LocationFeed;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.login.LoginActivity;
import com.ixtaren.pilgrimdemo.main.MainActivity;
import com.ixtaren.pilgrimdemo.main.settings.about.AboutActivity;
import com.ixtaren.pilgrimdemo.main.settings.segments.SegmentsActivity;
import com.ixtaren.pilgrimdemo.model.Segment;
import com.ixtaren.pilgrimsdk.debugging.DebugLogAdapter;
import com.ixtaren.pilgrimsdk.debugging.PilgrimSdkDebugActivity;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The Settings page of MainActivity, as a signed-in user opens it, and the screens and e-mails its entries open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final LocationFeed sdk = new LocationFeed();
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void openSettings() throws Exception {
        // The partner name is committed before MainActivity starts; the sign-out summary and the
        // contact subject are both expected to show it.
        PreferenceManager.getDefaultSharedPreferences(sdk.app).edit().putString("PARTNER_NAME", "Demo").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_faq);
        // The fragment is attached through a transaction that may not have run yet, so the test
        // waits before looking it up.
        await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingsFragment));
        settings = (SettingsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
    }

    @Test
    public void entriesOpenTheirScreensAndSendTheirEmails() throws Exception {
        String installId = PilgrimSdk.getInstallId();
        // The install ID is expected as the summary of its entry, and the next click copies that
        // same value to the clipboard.
        assertEquals(installId, settings.findPreference("settings_install_id").getSummary());
        assertEquals("Demo", settings.findPreference("settings_signout").getSummary());
        click("settings_install_id");
        assertEquals(installId, ((ClipboardManager) sdk.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText());

        click("settings_about");
        // next consumes the started intent, and the screen is built from it so that it runs with
        // exactly what Settings sent.
        Activity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());

        // blockingAwait makes the insert finish, on an io thread, before the Segments screen
        // opens.
        Completable.fromAction(() -> App.Companion.database(sdk.app).getSegmentDao()
                .insert(List.of(new Segment(1, "Commuters"), new Segment(2, "Coffee lovers")))).subscribeOn(Schedulers.io()).blockingAwait();
        click("settings_segments");
        ListView segments = Robolectric.buildActivity(SegmentsActivity.class, next(SegmentsActivity.class)).setup().get()
                .findViewById(R.id.lvSegments);
        // The rows arrive asynchronously, so the test waits for both of them before checking their
        // order.
        await(() -> segments.getAdapter().getCount() == 2);
        // Coffee lovers comes first although it was inserted second, so insertion order does not
        // set the order of the list.
        assertEquals("Coffee lovers", segments.getAdapter().getItem(0));
        assertEquals("Commuters", segments.getAdapter().getItem(1));

        click("settings_debug");
        // Only the class of the started activity is checked for the debug entry; the later tests
        // open that screen themselves.
        next(PilgrimSdkDebugActivity.class);

        String[][] pages = {{"settings_terms", main.getString(R.string.login_link_terms_and_conditions)},
                {"settings_privacy", main.getString(R.string.login_link_privacy)},
                {"settings_faq", "https://developer.company.example/docs/faq"}};
        for (String[] page : pages) {
            click(page[0]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the intent of its own click.
            Intent tab = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(page[1], tab.getDataString());
            // CustomTabsIntent puts EXTRA_SESSION into every intent it builds, so this extra shows
            // that the page opens as a custom tab and not as a plain browser intent.
            assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        }

        click("settings_contact");
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        assertArrayEquals(new String[] {"support@company.example"}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support request from Demo", contact.getStringExtra(Intent.EXTRA_SUBJECT));

        click("settings_delete");
        // The delete entry sends its e-mail only after the dialog is confirmed; without confirm no
        // intent would be started.
        confirm();
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new String[] {"support@company.example"}, delete.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Delete my account", delete.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please delete my account. Install ID: " + installId, delete.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signOutClearsThePreferencesStopsTheSdkAndOpensTheLogin() throws Exception {
        // The test waits until the SDK has registered for location updates, so the fed fix reaches
        // it and leaves something to clear.
        await(() -> !shadowOf(sdk.locationManager).getLocationUpdateListeners().isEmpty());
        sdk.feed(46.5, 10.5);
        click("settings_signout");
        confirm();
        // The removal of the last location listener is the sign that the SDK has stopped.
        await(() -> shadowOf(sdk.locationManager).getLocationUpdateListeners().isEmpty());
        // Nothing of the user stays in the SDK: its debug screen lists nothing.
        assertTrue(PilgrimManager.getInstance().getDatabase().table(DebugLogTable.class).getLogs().isEmpty());
        // Every preference is gone, including PARTNER_NAME, which openSettings stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(sdk.app).getAll().isEmpty());
        assertFalse(PilgrimPreferences.init(sdk.app).isRadarEnabled());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        // The login screen must stay open after sign-out, rather than finish itself at once.
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.editTextAccessCode));
    }

    @Test
    public void debugScreenListsFiltersAndSharesWhatTheSdkLoggedOfLocations() throws Exception {
        Activity debug = openDebugScreen();
        RecyclerView list = debug.findViewById(R.id.debugLogs);
        // The rows are taken before any filter is applied; each narrowing below is compared
        // against this full list.
        List<String> all = rows(list);
        // Each fix gave an entry with its motion, the stop a trigger; the engine logged its speeds.
        assertEquals(7, all.stream().filter(row -> row.startsWith("ALL Motion: MOVING \n")).count());
        assertEquals(1, all.stream().filter(row -> row.startsWith("ALL Motion: STOPPED Trigger: stop\n")).count());
        // Two spaces follow DEBUG because both the motion and the trigger of these rows are empty.
        assertTrue(all.stream().anyMatch(row -> row.startsWith("DEBUG  \nEMA speed ")));

        EditText text = debug.findViewById(R.id.debugFilterText);
        // The mixed case still matches "EMA speed", so the text filter must ignore case.
        text.setText("ema SPEED");
        assertNarrowedTo(list, all, row -> row.contains("EMA speed"));
        text.setText("");
        Spinner level = debug.findViewById(R.id.debugLevel);
        // The spinner is set by ordinal, so this relies on its entries being in LogLevel order.
        level.setSelection(LogLevel.DEBUG.ordinal());
        assertNarrowedTo(list, all, row -> !row.startsWith("ALL"));
        // The level is reset and the text is cleared, so only the type checkboxes narrow the next
        // step.
        level.setSelection(LogLevel.ALL.ordinal());
        ViewGroup types = debug.findViewById(R.id.debugTypes);
        for (int i = 0; i < types.getChildCount(); i++) {
            CheckBox type = (CheckBox) types.getChildAt(i);
            // Only the trigger checkbox is left checked.
            type.setChecked(type.getText().equals("trigger"));
        }
        assertNarrowedTo(list, all, row -> row.contains("Trigger: stop"));

        debug.findViewById(R.id.debugShare).performClick();
        await(() -> shadowOf(debug).peekNextStartedActivity().getAction().equals(Intent.ACTION_CHOOSER));
        // The chooser wraps the share intent in its EXTRA_INTENT.
        Intent share = shadowOf(debug).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<String> files = new ArrayList<>();
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            try (InputStream in = sdk.app.getContentResolver().openInputStream(uri)) {
                // ISO_8859_1 maps each byte to one char, so the binary database file still yields
                // its header text.
                files.add(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        // The debug text, the whole log and the SDK's database; the network inspector's database is not here.
        assertEquals(3, files.size());
        // The debug text is expected first, and its second line shows that radar was enabled while
        // the fixes were fed.
        assertTrue(files.get(0).startsWith("Install id: " + PilgrimSdk.getInstallId() + "\nRadar enabled: true\n"));
        assertTrue(files.get(1).contains("EMA speed") && files.get(1).contains("Trigger: stop"));
        // "SQLite format 3" opens the header of every SQLite database file.
        assertTrue(files.get(2).startsWith("SQLite format 3"));
    }

    /**
     * Under Android's own Filter, which publishes later from its thread as on a device, new logs fewer than the list
     * shows, and a scroll before the filter publishes them.
     */
    @Test
    @Config(shadows = RealFilter.class)
    public void debugListIsToldOfNewLogsBeforeTheFilterPublishesThem() throws Exception {
        RecyclerView list = openDebugScreen().findViewById(R.id.debugLogs);
        List<String> all = rows(list);
        DebugLogAdapter adapter = (DebugLogAdapter) list.getAdapter();
        List<DebugLogItem> logs = adapter.getAllLogs();
        // With one item the list has almost nothing to scroll. The full list then arrives while
        // the real Filter may not yet have published the one-item result.
        adapter.setLogs(logs.subList(0, 1));
        list.scrollBy(0, 10000);
        adapter.setLogs(logs);
        // The wait passes only if the list ends with the full set of rows, each once and in the
        // same order as before.
        await(() -> rows(list).equals(all));
    }

    /** The filter of Android itself, in place of Robolectric's, which publishes at once. */
    @Implements(Filter.class)
    public static class RealFilter {
    }

    /** Waits until the list, filtered off the main thread, shows just the rows that pass, which must be fewer. */
    private static void assertNarrowedTo(RecyclerView list, List<String> all, Predicate<String> passes) throws Exception {
        // The expected rows are the full list filtered by passes, in the same order.
        List<String> expected = all.stream().filter(passes).collect(Collectors.toList());
        // This makes the check fail if the filter under test would not remove anything.
        assertTrue(expected.size() < all.size());
        // The filtering runs off the main thread, so the test waits for the rows to match rather
        // than checking once.
        await(() -> rows(list).equals(expected));
    }

    /** What each row of the log shows: level, motion and trigger, then the notes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list) {
        // The raw adapter type allows createViewHolder and bindViewHolder to be called without
        // knowing its holder class.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for every position, so rows off screen are
            // read as well. A row reads, for example, "DEBUG  " then a newline, then the notes.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            rows.add(text(row, R.id.level) + " " + text(row, R.id.motion) + " " + text(row, R.id.trigger) + "\n" + text(row, R.id.notes));
        }
        return rows;
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** The debug screen, as Settings opens it, after the SDK logged a move and a stop where no venue is. */
    private Activity openDebugScreen() throws Exception {
        // The test waits for the SDK's location listener, or the fed fixes would reach nobody.
        await(() -> !shadowOf(sdk.locationManager).getLocationUpdateListeners().isEmpty());
        for (int i = 0; i < 8; i++) {
            // Offsets 3, 2, 1, 0, 0, … × 0.0054 give latitudes 46.5162, 46.5108, 46.5054, then
            // 46.5 for the last five fixes. The debug test expects this to log seven MOVING
            // entries and one stop.
            sdk.feed(46.5 + Math.max(0, 3 - i) * 0.0054, 10.5);
        }
        click("settings_debug");
        return Robolectric.buildActivity(PilgrimSdkDebugActivity.class, next(PilgrimSdkDebugActivity.class)).setup().get();
    }

    private void click(String key) {
        settings.findPreference(key).performClick();
        // The idle runs what the click posted, so its dialog or started activity can be seen right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the action of the positive button run before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity started last, which must be of the given class. */
    private Intent next(Class<? extends Activity> type) {
        // The intent is removed from the shadow's queue, so each call sees the next started
        // activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
