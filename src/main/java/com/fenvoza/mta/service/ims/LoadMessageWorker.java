/*
 * Pulls new messages from the server into the local database and tells the user about them. load
 * runs everything in one MessageDAO transaction: it prunes old messages, fetches, inserts, then
 * acknowledges with the fetched timestamp, and marks the transaction successful only after the
 * acknowledgement succeeds. If a badge text was given, it then posts a system notification and a
 * local broadcast with the new-message counts. Each failure sends a local error broadcast tagged
 * with LOAD_ERROR_ID instead. NotifierInfo supplies the icon, target activity, texts and ID
 * multiplier.
 */
package com.fenvoza.mta.service.ims;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.MobileAppConfig;
import com.fenvoza.mta.gui.AmadeusMainActivity;
import com.fenvoza.mta.model.BasicResponse;
import com.fenvoza.mta.model.MessageContainer;
import com.fenvoza.mta.model.MessagePullRequest;
import com.fenvoza.mta.model.MessagePulledRequest;
import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.db.MessageDAO;
import com.fenvoza.mta.service.rpc.JsonRPCClient;
import com.fenvoza.mta.util.StringUtils;

public class LoadMessageWorker {

    private static final String TAG = LoadMessageWorker.class.getSimpleName();

    private Context ctx;
    /**
     * Built in the constructor with multiplier 1, so every notification from this worker uses ID
     * 77777.
     */
    private NotifierInfo notifierInfo;

    public LoadMessageWorker(Context ctx) {
        this.ctx           = ctx;
        this.notifierInfo = new NotifierInfo(
                R.drawable.notify_icon,
                AmadeusMainActivity.class,
                R.string.ammNotificationTitle,
                R.string.ammNotificationMessage
        );
    }

    /**
     * msg is the badge text; when it is null or empty, messages are still loaded and saved, but no
     * notification is posted.
     */
    public void load(String msg) {

        MessageDAO messageDAO = DatabaseService.instance(ctx).getMessageDAO();
        JsonRPCClient client  = new JsonRPCClient();

        try {
            messageDAO.beginTransaction();

            // A negative storage period keeps all old messages.
            int keepOldDays = MobileAppConfig.getInstance().getMessageStorageDays();
            // Zero still prunes, using the cutoff that getUntilTimestamp computes for zero days.
            if (keepOldDays >= 0) {
                messageDAO.deleteOldMessages(MessageDAO.getUntilTimestamp(keepOldDays));
            }

            MessageContainer container = client.loadMessages(new MessagePullRequest(ctx));
            if (container == null || !container.isSuccess()) {
                Log.w(TAG, ctx.getString(R.string.err_messages_load));
                sendLoadErrorMessage(null);
                return;
            }

            // Save messages in the database.
            if (messageDAO.insertMessages(container) != container.getMessages().size()) {
                Log.w(TAG, ctx.getString(R.string.err_messages_save));
                sendLoadErrorMessage(null);
                return;
            }

            Log.d(TAG, "All messages are saved successfully in the database!");
            // The acknowledgement with the container's timestamp is sent only after every message
            // has been inserted in the open transaction.
            BasicResponse response = client.sendAcknowledgement(new MessagePulledRequest(ctx, container.getTimestamp()));
            // A null response throws here and is handled by the catch below.
            if (response.isSuccess()) {
                messageDAO.setTransactionSuccessful();
                if (StringUtils.isNotEmpty(msg)) {
                    // The counts are read inside the still-open transaction, so they include the
                    // messages just inserted.
                    sendNotification(
                            msg,
                            messageDAO.countNewMessages(MessageDAO.TYPE_SIMPLE_MESSAGE),
                            messageDAO.countNewMessages(MessageDAO.TYPE_DIALOG_MESSAGE)
                    );
                }
            } else {
                sendLoadErrorMessage(response.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, ctx.getString(R.string.err_messages_exception), e);
            // The exception text, wrapped in parentheses, becomes the error body.
            sendLoadErrorMessage("("+e.getMessage()+")");
        } finally {
            // Runs on every path, including the early returns, so the transaction is always ended.
            messageDAO.endTransaction();
        }
    }

    /**
     * Creating a Notification
     * @param msg
     * @param numberOfSimpleMessages
     * @param numberOfDialogMessages
     */
    private void sendNotification(String msg, long numberOfSimpleMessages, long numberOfDialogMessages) {
        String notificationTitle = ctx.getString(notifierInfo.getTitleId());
        String notificationText = ctx.getString(notifierInfo.getMessageId(), msg);

        // With the default multiplier 1 this is 77777. The same value serves as the pending-intent
        // request code and the notification ID, so a later notification replaces the earlier one.
        int requestID = AbstractIMSService.NOTIFICATION_ID * notifierInfo.getNotifyMultiplier();

        Intent i = new Intent(ctx, notifierInfo.getWhoToNotify());
        i.putExtra(AbstractIMSService.NOTIFICATION_NO, requestID);
        i.putExtra(AbstractIMSService.NOTIFICATION_MULTIPLIER, notifierInfo.getNotifyMultiplier());
        i.putExtra(AbstractIMSService.NO_DIALOG_MSG, numberOfDialogMessages);
        i.putExtra(AbstractIMSService.NO_SIMPLE_MSG, numberOfSimpleMessages);
        // CLEAR_TOP finishes the activities above an existing instance of the target instead of
        // stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap intent be sent only once; FLAG_UPDATE_CURRENT puts this load's
        // counts into a pending intent still waiting from an earlier notification.
        PendingIntent pendIntent = PendingIntent.getActivity(ctx, requestID, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "my_channel_01";

        // Notification channels exist only from Android O; on older versions the builder ignores
        // the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "my_channel";
            Log.d(TAG, String.format("notification channel Id = %s (%s)", id, name));
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription("This is my channel");

            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);

            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // pause.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mChannel.setShowBadge(false);
            nm.createNotificationChannel(mChannel);

        }

        Notification notification = new NotificationCompat.Builder(ctx, id)
                .setSmallIcon(notifierInfo.getNotifyIcon())
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendIntent)
                .build();

        nm.notify(requestID, notification);


        Log.d(TAG, String.format("Send a broadcast message to = %s (%s)", notifierInfo.getWhoToNotify().getSimpleName(), ctx.getPackageName() + AbstractIMSService.LOCAL_BROADCAST_ID));

        Intent bi = new Intent(ctx.getPackageName() + AbstractIMSService.LOCAL_BROADCAST_ID);
        bi.setClass(ctx, notifierInfo.getWhoToNotify());
        // Copies the counts and notification number from the tap intent, so broadcast receivers
        // get the same extras as the activity.
        bi.putExtras(i);
        // New messages and error messages both use a local broadcast.
        LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(bi);

    }

    /**
     * The body is null for load and save failures, the server's message for a rejected
     * acknowledgement, or the wrapped exception text. LOAD_ERROR_ID tells these apart from the
     * service's SIMPLE_ERROR_ID errors.
     */
    private void sendLoadErrorMessage(String message) {
        LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(
            new Intent(ctx.getPackageName() + AbstractIMSService.LOCAL_BROADCAST_ID)
            .putExtra(AbstractIMSService.NOTIFICATION_NO, AbstractIMSService.LOAD_ERROR_ID)
            .putExtra(AbstractIMSService.MSG_TITLE_ID, R.string.err_service_title)
            .putExtra(AbstractIMSService.MSG_BODY, message)
        );
    }
}
