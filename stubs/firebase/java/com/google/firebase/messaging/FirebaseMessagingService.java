/*
 * STAND-IN for Firebase Cloud Messaging's FirebaseMessagingService (Google's push service cannot be
 * had here). Only the member the app overrides. A push is delivered by calling
 * onMessageReceived with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each push that arrives.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
