/*
 * End-to-end Robolectric base for the app's tests. Before each test it copies ims-data.json and
 * banner.png from stubs/ims into a new temporary directory and starts an ImsServer on that copy,
 * so tests that edit the data never touch the originals. Subclasses call launch() first, since
 * type, click, login, text and shownTab all read views from the field main that launch() sets.
 * After each test the server stops and the DatabaseService's manager field is cleared by
 * reflection, so the next test opens a new database.
 */
package com.fenvoza.mta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.gui.AmadeusMainActivity;
import com.fenvoza.mta.gui.SplashScreenActivity;
import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.ims.ShadowWorkQueue;

import imsserver.ImsServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its launcher against the IMS server stand-in, which each test starts afresh
 * from a copy of stubs/ims.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The account the tests log in with; addMessage also addresses every message it adds to EMAIL.
     */
    protected static final String EMAIL = "traveller@example.com";
    protected static final String PASSWORD = "Travel2024";

    protected Application app;
    protected ImsServer ims;
    protected Path data;
    protected ActivityController<AmadeusMainActivity> controller;
    protected AmadeusMainActivity main;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new directory per test, so data written by one test through addMessage or registration
        // cannot leak into the next.
        Path dir = Files.createTempDirectory("ims");
        for (String file : new String[] {"ims-data.json", "banner.png"}) {
            Files.copy(Paths.get("stubs/ims", file), dir.resolve(file));
        }
        data = dir.resolve("ims-data.json");
        ims = new ImsServer(data);
        ims.start();
        // appIsRunning and WORK are static and keep their values across tests in the same JVM, so
        // both are reset before the app starts.
        SplashScreenActivity.appIsRunning = false;
        ShadowWorkQueue.WORK.clear();
    }

    @After
    public void stopServer() throws Exception {
        ims.stop();
        // the database holder lives as long as the process: let the next test open its own
        DatabaseService.instance(app).release();
        // The field is private, so it is reached by reflection; setAccessible must run before set,
        // or set throws IllegalAccessException.
        Field manager = DatabaseService.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(DatabaseService.instance(app), null);
    }

    /** Adds an outgoing message to the stand-in's data file, which it reads again on every pull. */
    protected void addMessage(org.json.JSONObject message) throws Exception {
        // Reads the whole file, appends the message with To set to EMAIL, and writes the file
        // back. The file must already hold a Messages array, or getJSONArray throws JSONException.
        org.json.JSONObject content = new org.json.JSONObject(new String(Files.readAllBytes(data)));
        content.getJSONArray("Messages").put(message.put("To", EMAIL));
        Files.write(data, content.toString().getBytes());
    }

    /** Starts the launcher activity as the home screen does and returns the main screen it opens. */
    protected AmadeusMainActivity launch() {
        // The launch intent carries the same action and category the home screen would use, so the
        // splash screen starts as it would on a device.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // Advances the main looper by 1500 ms so that delayed work the splash screen posts runs
        // and starts the next activity.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Robolectric only records the started intent, so the main activity is built from it by
        // hand; setup() runs create, start and resume.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash screen opens the main screen", next);
        controller = Robolectric.buildActivity(AmadeusMainActivity.class, next).setup();
        main = controller.get();
        return main;
    }

    /** Logs in from the home tab and lets the host run the queued service work. */
    protected void login(String email, String password) {
        type(R.id.editEmail, email);
        type(R.id.editPassword, password);
        click(R.id.btnLogin);
        // idle runs what the click posted to the main thread. runQueuedWork then runs the service
        // work the login queued, which ShadowWorkQueue holds until it is asked.
        idle();
        runQueuedWork();
    }

    protected List<String> runQueuedWork() {
        return ShadowWorkQueue.runQueuedWork();
    }

    protected void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work that posts back to the main thread. */
    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most ten seconds, running main-thread work between polls. On
        // timeout it returns without failing, so callers assert the condition again afterwards.
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    protected int shownTab() {
        // Index of the visible flipper child: the tests treat 0 as the home tab and 1 as messages.
        return ((ViewFlipper) main.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    protected String title() {
        return text(R.id.txt_title);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected static String string(int id, Object... args) {
        // Formats a string resource with args, for comparison with text the app shows.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static AlertDialog dialog() {
        // The most recently shown dialog; the cast throws ClassCastException if that dialog is not
        // an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the button's handler, and any dialog it opens, run before the test reads the
        // outcome.
        idle();
    }

    /** The user grants the permissions, and the device knows where it is. */
    protected void knowLocation(double latitude, double longitude) {
        // Callers pause and resume the main activity after this, so the app reads the simulated
        // network location on its next resume.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    protected static void assertVisible(boolean visible, View view) {
        assertEquals(visible, view.getVisibility() == View.VISIBLE);
    }
}
