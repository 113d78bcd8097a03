package com.fenvoza.mta.service.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.ims.IMSService;

/**
 * An AlarmReceiver instance processes all alarm events thrown by the alarm service.
 * The current available events are:
 * <ul>
 * <li>
 * MTA Delete Message: The event is launched once a day and deletes all old messages.
 * </li>
 * <li>
 * Update retry: IMSService's alarm after a failed device data update; runs the update again.
 * </li>
 * </ul>
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {
	/** Constants for a custom alarm service event **/
	/** The alarm event for deleting the old messages **/
	public static final String MTA_DELETE_SERVICE = "com.chartersi.mta.intent.MTA_DELETE_SERVICE";
	/** The alarm event of IMSService for retrying the device data update **/
	public static final String MTA_UPDATE_RETRY = "com.fenvoza.mta.ims.intent.update.mobile.data.retry";
	/** Tag for logging **/
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Action = " + intent.getAction());

		if (MTA_DELETE_SERVICE.equals(intent.getAction())) {
			// call the delete old message service
			deleteOldMessages(context);
		} else if (MTA_UPDATE_RETRY.equals(intent.getAction())) {
			// the back-off of a failed device data update has passed: update again
			IMSService.runIntentInService(context, new Intent(IMSService.IMS_UPDATE_MOBILE_DATA));
		}
	}

	/**
	 * Start a thread, to delete the old messages.
	 * 
	 * @param ctx
	 *            The Service context
	 */
	private void deleteOldMessages(final Context ctx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DatabaseService.instance(ctx).getMessageDAO().deleteOldMessages();
				} catch (Exception e) {
					Log.e(TAG, "An error occurs during deleting the old messages!", e);
				}
			}
		}).start();
	}

}
