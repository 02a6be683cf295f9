/*
 * Launches the app the way the launcher does and checks the login screen a new user sees, saving a
 * screenshot and a text dump of the visible view tree. StubServer runs on a free port around each
 * test, with the SDK's server setting pointing at it. launch() is also used by
 * LoginOnboardingTest, and native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.ixtaren.pilgrimdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.ixtaren.pilgrimdemo.login.LoginActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import com.ixtaren.internal.network.request.Requests;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/**
 * The start: the app as a user opens it (App.onCreate, then the launcher activity that the manifest names).
 * Writes target/start/screen.png and target/start/views.txt, the view tree of what shows. The stand-in server
 * runs on a free loopback port meanwhile, and the SDK's server setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA_DIR));
        System.setProperty(Requests.SERVER_URL_SETTING, server.getUrl());
    }

    @After
    public void stopServer() {
        // Cleared before stopping so that no later test sends requests to a stopped server.
        System.clearProperty(Requests.SERVER_URL_SETTING);
        server.stop();
    }

    @Test
    public void newUserSeesTheLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        View root = activity.getWindow().getDecorView();
        record(root);

        EditText code = activity.findViewById(R.id.editTextAccessCode);
        assertNotNull(code);
        CheckBox terms = activity.findViewById(R.id.checkbox);
        assertFalse(terms.isChecked());
        CharSequence label = terms.getText();
        assertTrue(label instanceof Spanned);
        // The terms label has two clickable links, and the login button stays disabled with no
        // code and the terms unticked.
        assertEquals(2, ((Spanned) label).getSpans(0, label.length(), ClickableSpan.class).length);
        Button login = activity.findViewById(R.id.buttonLoginAuthenticate);
        assertFalse(login.isEnabled());
    }

    /** Starts the activity that the launcher would start. */
    static Activity launch() throws Exception {
        // The launch intent names the activity the manifest marks as launcher; it is loaded by
        // name and cast to Activity, with a ClassCastException otherwise.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void record(View root) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a zero size, so an unmeasured root still gives a 1 by 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        Files.write(new File(dir, "views.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void dump(View view, String indent, StringBuilder out) {
        // Views that are not VISIBLE, and everything under them, are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each line holds the indent, class name, resource id name, quoted text if any and a
        // disabled marker; children go two spaces deeper.
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (!view.isEnabled()) out.append(" (disabled)");
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
