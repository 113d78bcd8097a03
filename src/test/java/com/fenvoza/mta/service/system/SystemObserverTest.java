/*
 * Sends the boot and shutdown broadcasts to the running app and checks their effects. Boot queues
 * a device-data update and a daily alarm aimed at AlarmReceiver; firing that alarm removes old
 * messages. Shutdown closes the database.
 */
package com.fenvoza.mta.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.db.MessageDAO;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 21: boot, update and shutdown. */
public class SystemObserverTest extends AppTest {

    private MessageDAO dao() {
        return DatabaseService.instance(app).getMessageDAO();
    }

    @Test
    public void bootUpdatesAndSchedulesTheDailyCleanUp() throws Exception {
        // A message received 40 days ago, old enough for the clean-up to remove.
        addMessage(new JSONObject().put("MessageID", 9).put("Messagetype", 0)
                .put("Sender", "Travel office").put("Servicename", "Welcome aboard")
                .put("Received", System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        launch();
        login(EMAIL, PASSWORD);
        click(R.id.btn_settings);
        click(R.id.viewDownload);
        runQueuedWork();
        assertEquals(3, dao().countMessages(0, 1, 2, 3, 4, 7));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Arrays.asList("update.mobile.data"), runQueuedWork());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertEquals(new ComponentName(app, AlarmReceiver.class), shadowOf(daily.operation).getSavedIntent().getComponent());

        alarms.fireAlarm(daily);
        // Waits until the count drops from 3 to 2, with the 40-day-old message gone; types 5 and 6
        // are left at 2.
        idleUntil(() -> dao().countMessages(0, 1, 2, 3, 4, 7) == 2);
        assertEquals(2, dao().countMessages(0, 1, 2, 3, 4, 7));
        assertEquals(2, dao().countMessages(5, 6));
    }

    @Test
    public void shutdownReleasesTheDatabase() throws Exception {
        launch();
        // Reads the private field manager by reflection, so renaming that field breaks this test.
        Field manager = DatabaseService.class.getDeclaredField("manager");
        manager.setAccessible(true);
        SQLiteDatabase db = ((SQLiteOpenHelper) manager.get(DatabaseService.instance(app))).getWritableDatabase();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertFalse(db.isOpen());
        // After shutdown the DAO still answers, here with 0 new messages.
        assertEquals(0, dao().countNewMessages());
    }
}
