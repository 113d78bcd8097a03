package com.fenvoza.mta.service.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.ims.IMSService;

/**
 * The SystemObserver observes several system events, like the boot sequence, update of the
 * application and so on. The current available events are:
 * <ul>
 * <li>
 * Boot sequence is finished: starts the update the IMS registration service and the scheduler</li>
 * <li>
 * Update the application: starts the update process of the IMS registration service and the
 * scheduler</li>
 * <li>
 * Shutdown the system: releases the database service</li>
 * </ul>
 * 
 */
public class SystemObserver extends BroadcastReceiver {
	/** Tag for logging **/
	private static final String TAG = SystemObserver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, String.format("onReceive: action = %s / data = %s", intent.getAction(), intent.getDataString()));

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.i(TAG, "Boot sequence is completed!");
			register(context);
			initializeScheduler(context);
		} else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			Log.i(TAG, "The application is updated!");
			register(context);
			initializeScheduler(context);
		} else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			Log.i(TAG, "The system will shutdown!");
			DatabaseService.instance(context).release();
		}
	}

	/**
	 * Update the IMS registration action, using mobile data, to register the registration ID with
	 * the IMS service.
	 * 
	 * @param context
	 *            The context
	 */
	private void register(Context context) {
		Log.i(TAG, "Register the app!");
		Intent imsUpdate = new Intent("com.fenvoza.mta.ims.intent.update.mobile.data");
		IMSService.runIntentInService(context, imsUpdate);
	}

	/**
	 * Initialize the alarm, which calls the delete service for old messages.
	 * The service will start once a day.
	 * 
	 * @param context
	 *            The context
	 */
	private void initializeScheduler(Context context) {
		Log.d(TAG, "Start the alarm service for deleting the old messages!");
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0,
				new Intent(AlarmReceiver.MTA_DELETE_SERVICE).setClass(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
				operation);
	}

}
