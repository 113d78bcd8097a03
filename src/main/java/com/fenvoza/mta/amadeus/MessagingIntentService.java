/*
 * Receives pushed Firebase messages and logs their message and badge data values. It then passes
 * the badge value to LoadMessageWorker.
 */
package com.fenvoza.mta.amadeus;

import android.util.Log;

import com.fenvoza.mta.service.ims.LoadMessageWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Intent service responsible for incoming messages.
 */
public class MessagingIntentService extends FirebaseMessagingService {

    private static final String TAG = "MessagingIntentService";

    /**
     * Entry point for incoming messages.
     *
     * @param message the received message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        String jsonMessage = message.getData().get("message");
        String newMessages = message.getData().get("badge");

        Log.i(TAG, "Message = " + (jsonMessage == null ? "no massage!" : jsonMessage));
        Log.i(TAG, "New = " + (newMessages == null ? "no badge!" : newMessages));

        // Only the badge string is passed on, and it is null when the payload has no badge key;
        // the message body is only logged.
        new LoadMessageWorker(this).load(newMessages);
    }

}
