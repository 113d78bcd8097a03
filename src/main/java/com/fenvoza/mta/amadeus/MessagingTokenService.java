/*
 * On a Firebase token refresh, sends an intent with the update-registration action to IMSService,
 * which handles it.
 */
package com.fenvoza.mta.amadeus;

import android.content.Intent;

import com.fenvoza.mta.service.ims.IMSService;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Intent service for token refresh.
 */
public class MessagingTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        IMSService.runIntentInService(this, new Intent("com.fenvoza.mta.ims.intent.update.registration.id"));
    }
}
