/*
 * Starts the app through the test base's launch() and checks which tab and title the main screen
 * shows. A first start shows the home tab. A stored login with a registration id shows the
 * messages tab. A second launcher start while the app runs brings up only one screen.
 */
package com.fenvoza.mta.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.service.ims.ShadowWorkQueue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Job 1; README's start command runs it and prints the screen that came up. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheMainScreenOnTheHomeTab() {
        launch();
        System.out.println("Started " + main.getClass().getSimpleName() + ", tab " + shownTab() + ": " + title());
        assertEquals(0, shownTab());
        assertEquals(string(R.string.titleWelcome), title());
        // The first queued work item is the device-data update, so launching queues it before any
        // other work.
        assertTrue(ShadowWorkQueue.WORK.get(0).getAction().endsWith("update.mobile.data"));

        // the launcher again, while the app runs, brings up the main screen once
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Advancing the main looper by 1500 ms lets whatever the splash screen posts run; the two
        // reads then show that exactly one activity was started.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginOpensTheMessagesTab() {
        Preference.doLogin(app, EMAIL, PASSWORD, true, "4915112345678", 1000, 7L);
        Preference.setRegistrationID(app, "token");
        launch();
        assertEquals(1, shownTab());
        assertEquals(string(R.string.titleMessage), title());
    }
}
