/*
 * Message flows from download through the lists, the detail screen, answers, location, check-in,
 * push and log sending. Assertions cover both the screens and what the ImsServer received through
 * ims.answers(). Most tests start with download(), which logs in, downloads from settings, runs
 * the queued MESSAGES work, then pauses and resumes the main activity so its lists reload. Rows
 * are found by service name in the adapter's cursor and opened by an item click, and answers sent
 * off the main thread are awaited with idleUntil.
 */
package com.fenvoza.mta.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.amadeus.MessagingIntentService;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.service.ims.AbstractIMSService;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 8 (download), 10 (push), 12 (detail), 13 (feedback), 14 (location request), 15 (check-in), 17 (send log). */
public class MessagesTest extends AppTest {

    /**
     * Service names of messages in the copied server data, used to find their rows.
     */
    private static final String FLIGHT = "Flight LH 400 Frankfurt - New York, gate B44";
    private static final String FEEDBACK = "How was your flight?";
    private static final String WHERE = "Please tell us where you are";

    /** Logs in and downloads the traveller's messages from the settings tab. */
    private void download() {
        launch();
        login(EMAIL, PASSWORD);
        click(R.id.btn_settings);
        click(R.id.viewDownload);
        // The download button queues exactly one piece of work, named MESSAGES.
        assertEquals(Arrays.asList("MESSAGES"), runQueuedWork());
        // the lists are read again when the user comes back to the screen
        controller.pause().resume();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /**
     * Column 2 of each cursor row holds the service name. The first match wins, and a missing name
     * fails the test with that name in the message.
     */
    private int position(ListView list, String serviceName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (serviceName.equals(((Cursor) list.getAdapter().getItem(i)).getString(2))) {
                return i;
            }
        }
        throw new AssertionError(serviceName + " is not listed");
    }

    private View row(ListView list, String serviceName) {
        // Builds a new row view with no recycled view, so it shows the adapter's current data.
        return list.getAdapter().getView(position(list, serviceName), null, list);
    }

    /** Taps a row and returns the detail screen it opens. */
    private ActivityController<AmadeusMessageDetailActivity> open(ListView list, String serviceName) {
        int position = position(list, serviceName);
        // Runs the list's item click listener as a tap would, and then builds the detail screen
        // from the intent it recorded.
        list.performItemClick(row(list, serviceName), position, list.getAdapter().getItemId(position));
        idle();
        return Robolectric.buildActivity(AmadeusMessageDetailActivity.class, shadowOf(main).getNextStartedActivity())
                .setup();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadListsMessagesByTabWithCounts() {
        download();
        // Two messages on each list, matching the counts shown on the tab buttons.
        assertEquals(2, list(R.id.lv_messages).getAdapter().getCount());
        assertEquals(2, list(R.id.lv_feedback_messages).getAdapter().getCount());
        assertEquals(string(R.string.btnMessage) + "(2)", text(R.id.btn_message));
        assertEquals(string(R.string.btnDialogue) + "(2)", text(R.id.btn_dialogue));
        View flight = row(list(R.id.lv_messages), FLIGHT);
        assertEquals("Flight desk", rowText(flight, R.id.txt_msg_sender));
        // The row shows the raw data text, including the adr: entry that the detail screen turns
        // into a map link.
        assertTrue(rowText(flight, R.id.txt_message_data).startsWith("Boarding starts at 10:15 adr:"));
        assertTrue(flight.findViewById(R.id.txt_msg_pushed).isSelected());
        // An unanswered feedback message shows its hint.
        assertVisible(true, row(list(R.id.lv_feedback_messages), FEEDBACK).findViewById(R.id.txt_msg_hint));
    }

    @Test
    public void pushLoadsNotifiesRefreshesAndOpensTheApp() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        // Message 5 is written into the data file before the push, so the pull the push starts
        // finds it.
        addMessage(new JSONObject().put("MessageID", 5).put("Messagetype", 2)
                .put("Sender", "Car desk").put("Servicename", "Your car is waiting at bay 12")
                .put("Data", new JSONArray().put("tel:+18005551234")));

        // The badge value from the push appears in the notification text.
        Robolectric.setupService(MessagingIntentService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("badge", "5")));
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(77777);
        assertNotNull(notification);
        assertEquals(string(R.string.ammNotificationMessage, "5"), shadowOf(notification).getContentText().toString());
        // The main screen already on display goes from two to three messages without being paused
        // and resumed.
        assertEquals(3, list(R.id.lv_messages).getAdapter().getCount());
        assertEquals(string(R.string.btnMessage) + "(3)", text(R.id.btn_message));
        addMessage(new JSONObject().put("MessageID", 6).put("Messagetype", 2)
                .put("Sender", "Car desk").put("Servicename", "Your car moved to bay 14"));
        Robolectric.setupService(MessagingIntentService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("badge", "6")));
        idle();
        // The second push posts under the same notification id, replacing the first.
        notification = shadowOf(notifications).getNotification(77777);

        // Sending the content intent starts the main activity. Its extra holds 4, the number of
        // messages after the second push added a fourth.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(AmadeusMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(4, tap.getLongExtra(AbstractIMSService.NO_SIMPLE_MSG, 0));
        Robolectric.buildActivity(AmadeusMainActivity.class, tap).setup();
        // Opening the main activity from the notification removes all notifications.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void detailMarksReadAndLinksAddressPhoneAndWeb() {
        download();
        AmadeusMessageDetailActivity detail = open(list(R.id.lv_messages), FLIGHT).get();
        // Opening the message marks it read, and the tab count drops from 2 to 1.
        assertEquals(string(R.string.btnMessage) + "(1)", text(R.id.btn_message));
        assertEquals(FLIGHT, ((TextView) detail.findViewById(R.id.txt_message)).getText().toString());
        TextView lines = (TextView) detail.findViewById(R.id.txt_message_data);
        // Data entries appear one per line, and the address appears without its adr: prefix.
        assertTrue(lines.getText().toString().startsWith("Boarding starts at 10:15\nFrankfurt Airport Terminal 1\n"));
        Spanned text = (Spanned) lines.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        String[] expected = {"geo:0,0?q=Frankfurt Airport Terminal 1", "tel:+49696960", "http://www.example.com/flights/LH400"};
        assertEquals(expected.length, links.length);
        for (int i = 0; i < links.length; i++) {
            // Each span must start an ACTION_VIEW intent for its own URI.
            links[i].onClick(lines);
            Intent view = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(expected[i], view.getData().toString());
        }
    }

    @Test
    public void feedbackAnswerIsSentStoredAndListed() throws Exception {
        download();
        click(R.id.btn_dialogue);
        ActivityController<AmadeusMessageDetailActivity> screen = open(list(R.id.lv_feedback_messages), FEEDBACK);
        AmadeusMessageDetailActivity detail = screen.get();
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.ll_content);
        View average = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            // The answer choices are the tagged children; the one labelled Average is picked.
            if (content.getChildAt(i).getTag() != null && "Average".equals(((TextView) content.getChildAt(i)).getText().toString())) {
                average = content.getChildAt(i);
            }
        }
        assertEquals(3 + 3, content.getChildCount());
        average.performClick();
        // the user turns the phone while the answer is on its way
        Configuration turned = new Configuration(detail.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        idleUntil(() -> screen.get().isFinishing());
        assertTrue(screen.get().isFinishing());
        JSONObject answer = ims.answers().get(0);
        assertEquals(3, answer.getLong("MessageID"));
        // Only the second of the three data fields holds the chosen answer; the other two are sent
        // empty.
        assertEquals(Arrays.asList("", "Average", ""),
                Arrays.asList(answer.getString("Data1"), answer.getString("Data2"), answer.getString("Data3")));

        // After a reload the row shows the answer and hides the hint.
        controller.pause().resume();
        View row = row(list(R.id.lv_feedback_messages), FEEDBACK);
        assertTrue(rowText(row, R.id.txt_msg_answer).endsWith(": Average"));
        assertVisible(false, row.findViewById(R.id.txt_msg_hint));
    }

    @Test
    public void locationRequestSendsOrShowsTheLocation() throws Exception {
        download();
        click(R.id.btn_dialogue);
        View row = row(list(R.id.lv_feedback_messages), WHERE);
        assertVisible(true, row.findViewById(R.id.layout_location_button));
        row.findViewById(R.id.btn_send_location).performClick();
        // With no known location, sending is refused with a toast.
        assertEquals(string(R.string.err_no_location), toast());

        knowLocation(50.05, 8.57);
        controller.pause().resume();
        row = row(list(R.id.lv_feedback_messages), WHERE);
        row.findViewById(R.id.btn_show_location).performClick();
        // The map URI puts latitude before longitude.
        assertEquals("geo:50.05,8.57", shadowOf(main).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.btn_send_location).performClick();
        idleUntil(() -> !ims.answers().isEmpty());
        JSONObject answer = ims.answers().get(0);
        assertEquals(4, answer.getLong("MessageID"));
        // The answer reverses that order: Data1 carries the longitude 8.57 and Data2 the latitude
        // 50.05.
        assertEquals("8.57", answer.getString("Data1"));
        assertEquals("50.05", answer.getString("Data2"));
        // The location buttons disappear only after the answer sent off the main thread is stored,
        // hence the wait.
        idleUntil(() -> row(list(R.id.lv_feedback_messages), WHERE).findViewById(R.id.layout_location_button)
                .getVisibility() == View.GONE);
        assertVisible(true, row(list(R.id.lv_feedback_messages), WHERE).findViewById(R.id.txt_msg_answer));
    }

    @Test
    public void checkInSendsOnTripAndHome() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        click(R.id.btn_checkin);
        click(R.id.btnCheckInOnTripLocation);
        assertEquals(string(R.string.err_no_location), toast());

        knowLocation(40.64, -73.78);
        controller.pause().resume();
        click(R.id.btnCheckInShowLocation);
        assertEquals("geo:40.64,-73.78", shadowOf(main).getNextStartedActivity().getData().toString());
        click(R.id.btnCheckInOnTripLocation);
        // Each check-in toast is awaited before the next tap, so the server receives On Trip first
        // and Home second.
        idleUntil(() -> string(R.string.dlgCheckIn, "On Trip").equals(toast()));
        click(R.id.btnCheckInHomeLocation);
        idleUntil(() -> string(R.string.dlgCheckIn, "Home").equals(toast()));
        assertEquals(string(R.string.dlgCheckIn, "Home"), toast());
        // The two check-ins arrive in order with different message types, and Data1 of the second
        // carries the longitude -73.78.
        assertEquals(1020, ims.answers().get(0).getInt("Messagetype"));
        assertEquals(1042, ims.answers().get(1).getInt("Messagetype"));
        assertEquals("-73.78", ims.answers().get(1).getString("Data1"));
    }

    @Test
    public void sendLogMailsTheLastTwentyMinutes() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        long now = System.currentTimeMillis();
        // LOGCAT_FILE must be set in the test environment, or Paths.get throws
        // NullPointerException.
        Path log = Paths.get(System.getenv("LOGCAT_FILE"));
        Files.createDirectories(log.getParent());
        // Two timestamped lines, 30 and 5 minutes old, plus a buffer marker; only the line within
        // the last twenty minutes may reach the mail.
        Files.write(log, Arrays.asList(format.format(new Date(now - 30 * 60000)) + " D/Old( 1): half an hour ago",
                format.format(new Date(now - 5 * 60000)) + " D/New( 1): five minutes ago",
                "--------- beginning of main"));
        launch();
        click(R.id.btn_settings);
        click(R.id.viewSendLog);
        // The chooser wraps the send intent, whose EXTRA_TEXT is the mail body.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail.contains("five minutes ago"));
        assertFalse(mail.contains("half an hour ago"));
    }
}
