/*
 * Drives the running app against the test base's local IMS server and checks the queued work each
 * event causes. A token refresh sends the new token, and device data is sent once logged in. A
 * failed update schedules a retry alarm after the back-off, a rejected update logs the user out,
 * and a failed download offers a retry.
 */
package com.fenvoza.mta.service.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.amadeus.MessagingTokenService;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.service.system.AlarmReceiver;
import com.google.firebase.iid.FirebaseInstanceId;

import imsserver.ImsServer;

import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 11 (token), 19 (service errors) and 20 (device data and its retry). */
public class IMSServiceTest extends AppTest {

    @Test
    public void tokenRefreshStoresAndSendsTheToken() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        // The stale token makes the last assert prove that the new token reached the server.
        ims.account(EMAIL).put("Devicetoken", "stale");
        Robolectric.setupService(MessagingTokenService.class).onTokenRefresh();
        assertEquals(Arrays.asList("update.registration.id"), runQueuedWork());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Preference.getRegistrationID(app));
        assertEquals(token, ims.account(EMAIL).getString("Devicetoken"));
    }

    @Test
    public void deviceDataIsSentOnceLoggedIn() throws Exception {
        launch();
        assertEquals(Arrays.asList("update.mobile.data"), runQueuedWork());
        // Before login, the launch's update leaves the account without device data.
        assertFalse(ims.account(EMAIL).has("Devicemodel"));
        login(EMAIL, PASSWORD);
        assertEquals(Build.MODEL, ims.account(EMAIL).getString("Devicemodel"));
        assertEquals("3.0.0", ims.account(EMAIL).getString("Clientversion"));
    }

    @Test
    public void failedUpdateIsRetriedAfterTheBackOff() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        // With the server stopped the update fails and queues its retry action.
        ims.stop();
        IMSService.runIntentInService(app, new android.content.Intent(IMSService.IMS_UPDATE_MOBILE_DATA));
        assertEquals(Arrays.asList("update.mobile.data", "update.mobile.data.retry"), runQueuedWork());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The alarm uses elapsed time, is due one back-off period from now within 1000 ms, and is
        // aimed at AlarmReceiver.
        assertEquals(SystemClock.elapsedRealtime() + Preference.getBackOffTime(app), alarm.getTriggerAtMs(), 1000);
        assertEquals(new ComponentName(app, AlarmReceiver.class), shadowOf(alarm.operation).getSavedIntent().getComponent());

        ims.start();
        // Removing the model lets the final assert prove that the retried update sent it again.
        ims.account(EMAIL).remove("Devicemodel");
        alarms.fireAlarm(alarm);
        idle();
        assertEquals(Arrays.asList("update.mobile.data"), runQueuedWork());
        assertEquals(Build.MODEL, ims.account(EMAIL).getString("Devicemodel"));
    }

    @Test
    public void rejectedUpdateClearsTheRegistrationAndShowsHome() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        assertEquals(1, shownTab());
        ims.stop();
        JSONObject accounts = new JSONObject(new String(Files.readAllBytes(data)));
        accounts.getJSONArray("Accounts").remove(0);
        Files.write(data, accounts.toString().getBytes());
        // The server reads accounts only when it is built, so a new one is made from the edited
        // file. The test relies on the first account being the one for EMAIL.
        ims = new ImsServer(data);
        ims.start();
        IMSService.runIntentInService(app, new android.content.Intent(IMSService.IMS_UPDATE_MOBILE_DATA));
        runQueuedWork();
        // The rejected update shows the registration error, returns to the home tab and clears the
        // stored e-mail.
        assertEquals(string(R.string.err_registration), dialogMessage());
        assertEquals(0, shownTab());
        assertEquals("", Preference.getEmail(app));
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        ims.stop();
        click(R.id.btn_settings);
        click(R.id.viewDownload);
        runQueuedWork();
        AlertDialog dialog = dialog();
        assertTrue(dialogMessage().startsWith("("));
        assertEquals(string(R.string.btn_retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ims.start();
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Retry queues the message download, whose action is MESSAGES.
        assertEquals(Arrays.asList("MESSAGES"), runQueuedWork());
    }
}
