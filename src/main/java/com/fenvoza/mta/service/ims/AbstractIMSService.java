package com.fenvoza.mta.service.ims;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.model.Company;
import com.fenvoza.mta.service.db.CompanyDAO;
import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.rpc.ImageDownloadService;
import com.fenvoza.mta.service.system.AlarmReceiver;
import com.fenvoza.mta.util.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Base job service that dispatches IMS work by intent action. Subclasses supply updateMobileData.
 * JobIntentService runs the queued intents one at a time on a worker thread.
 */
public abstract class AbstractIMSService extends JobIntentService {

    protected static final String TAG = AbstractIMSService.class.getSimpleName();

    private static final String KEY = "IMS-Service";

    public static final String IMS_UPDATE_REGISTRATION_ID = "com.fenvoza.mta.ims.intent.update.registration.id";
    public static final String IMS_UPDATE_MOBILE_DATA = "com.fenvoza.mta.ims.intent.update.mobile.data";
    public static final String IMS_LOAD_MESSAGES = "com.fenvoza.mta.ims.intent.MESSAGES";
    public static final String IMS_SEND_LOCATION = "com.fenvoza.mta.ims.intent.SEND_LOCATION";
    public static final String IMS_SEND_FEEDBACK_ANSWER = "com.fenvoza.mta.ims.intent.SEND_FEEDBACK_ANSWER";
    public static final String IMS_TEST_NOTIFICATION = "com.fenvoza.mta.ims.intent.test.notification";

    /**
     * The retry action does two jobs: it is queued in this service, and it is the action of the
     * broadcast the alarm fires later, so it is AlarmReceiver's action. It is protected so that
     * only subclasses request retries.
     */
    static protected final String IMS_UPDATE_MOBILE_DATA_RETRY = AlarmReceiver.MTA_UPDATE_RETRY;

    public static final String MSG_ID = "messageID";
    public static final String MSG_ANSWER = "msg.answer";
    public static final String BADGE = "badge";
    public static final String MESSAGE = "message";

    public static final String MSG_BODY = "message.body";
    public static final String MSG_TITLE_ID = "message.title.id";

    /**
     * This suffix is appended to the package name to form the broadcast action, so each installed
     * package has its own action string.
     */
    public static final String LOCAL_BROADCAST_ID         = ".new.messages";
    public static final int REQUEST_CODE                  = 70000;
    public static final String NOTIFICATION_NO            = "NotificationNo";
    public static final String NOTIFICATION_MULTIPLIER    = "NotificationMultiplier";
    public static final String NO_SIMPLE_MSG              = "numberOfSimpleMessages";
    public static final String NO_DIALOG_MSG              = "numberOfDialogMessages";
    /**
     * Multiplied by the notifier multiplier to give the notification ID and PendingIntent request
     * code. With the default multiplier of 1 the ID stays 77777.
     */
    public static final int NOTIFICATION_ID               = 77777;
    public static final int LOAD_ERROR_ID                 = 77776;
    public static final int SIMPLE_ERROR_ID               = 77775;

    private static PowerManager.WakeLock wakeLock;
    /**
     * Every intent uses this one job ID, so all IMS work shares a single JobIntentService queue.
     */
    private static final int SERVICE_JOB_ID = 55;

    public AbstractIMSService() {
        Log.d(TAG, "Constructor AbstractIMSService service!");
    }

    /**
     * Static method to run intent in the Service.
     *
     * @param context
     * @param i
     */
    public static void runIntentInService(Context context, Intent i) {
        // The component is always set to the concrete IMSService, whatever context calls this,
        // because enqueueWork must name the class that handles the job.
        i.setComponent(new ComponentName(context.getPackageName(), IMSService.class.getName()));
        Log.d(TAG, String.format("Start service with action = %s", i.getAction()));
        enqueueWork(context, IMSService.class, SERVICE_JOB_ID, i);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        onHandleIntent(intent);
    }

    private void onHandleIntent(Intent intent) {
        try {
            Log.d(TAG, String.format("Handle action = %s", intent.getAction()));
            if (IMS_UPDATE_MOBILE_DATA_RETRY.equals(intent.getAction())) {
                // A retry does no network work here. It only arms an alarm that later fires a
                // broadcast with the same action.
                AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                long backOffTime = Preference.getBackOffTime(this);
                Log.d(TAG, "Scheduling registration retry, backoff = " + backOffTime);

                // Request code 0 and no flags mean repeated retries match the same PendingIntent.
                // AlarmManager.set then replaces any earlier alarm for it instead of stacking
                // alarms.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(IMS_UPDATE_MOBILE_DATA_RETRY).setClass(this, AlarmReceiver.class), 0);
                // The trigger time is the back-off from now on the clock since boot, and an
                // ELAPSED_REALTIME alarm does not wake a sleeping device. AlarmReceiver receives it.
                mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backOffTime, alarmIntent);
            } else if (IMS_UPDATE_REGISTRATION_ID.equals(intent.getAction())) {
                // Storing the registration ID that indicates whether the generated token has been sent to server and backend server.
                String token = FirebaseInstanceId.getInstance().getToken();
                // The token is stored before updateMobileData runs, so the stored ID is current
                // when the update is sent.
                Log.d(TAG, String.format("App is registered for Package '%s' with RegId: %s", getPackageName(), token));
                Preference.setRegistrationID(this, token);
                updateMobileData();
            } else if (IMS_UPDATE_MOBILE_DATA.equals(intent.getAction())) {
                updateMobileData();
            } else if (IMS_LOAD_MESSAGES.equals(intent.getAction())) {
                LoadMessageWorker task = new LoadMessageWorker(this);
                // When there is no BADGE extra, badge stays null. The worker then still loads and
                // saves messages but posts no notification.
                String badge = null;
                if (intent.hasExtra(BADGE)) {
                    badge = intent.getExtras().getString(BADGE);
                }
                task.load(badge);
            } else if (IMS_SEND_LOCATION.equals(intent.getAction())) {
                sendLocation(intent);
            } else if (IMS_SEND_FEEDBACK_ANSWER.equals(intent.getAction())) {
                sendAnswer(intent);
            } else if (IMS_TEST_NOTIFICATION.equals(intent.getAction())) {
                // Test notifications are accepted but trigger no action.
            }
        } finally {
            // This runs for every action, including actions that throw.
            if (wakeLock != null) wakeLock.release();
        }
    }

    /**
     * Send the location to server.
     * @param intent
     */
    private void sendLocation(Intent intent) {
        // Both extras are required, and an intent missing either is dropped silently. For this
        // action MSG_ANSWER holds a Location parcelable, not text.
        if (!intent.hasExtra(MSG_ID) || !intent.hasExtra(MSG_ANSWER)) {
            return;
        }

        AnswerWorker task = new AnswerWorker(this, intent.getExtras().getString(MSG_ID));
        // The Location overload marks the message read and records the answer only when the server
        // reports success.
        boolean success = task.execute((Location) intent.getExtras().getParcelable(MSG_ANSWER));
        if (!success) {
            sendErrorMessage(R.string.err_service_title, getString(R.string.err_send_answer));
        }
    }

    /**
     * Send the answer to server.
     * @param intent
     */
    private void sendAnswer(Intent intent) {
        // Same guard as for locations, but here MSG_ANSWER is the chosen answer text.
        if (!intent.hasExtra(MSG_ID) || !intent.hasExtra(MSG_ANSWER)) {
            return;
        }

        AnswerWorker task = new AnswerWorker(this, intent.getExtras().getString(MSG_ID));
        boolean success = task.execute(intent.getExtras().getString(MSG_ANSWER));
        if (!success) {
            sendErrorMessage(R.string.err_service_title, getString(R.string.err_send_answer));
        }
    }

    /**
     * Update the mobile data on server.
     */
    protected abstract void updateMobileData();

    /**
     * The banner URL comes from the "banner" profile entry. A missing or empty value skips the
     * download.
     */
    protected static void downloadBanner(Context ctx, Company company) {
        String banner = company.getProfiles().get("banner");
        if (StringUtils.isNotEmpty(banner)) {
            ImageDownloadService downloadService = new ImageDownloadService();
            downloadService.downloadBanner(ctx, banner);
        }
    }

    /**
     * This does not retry at once. The queued action only schedules an alarm after the stored
     * back-off time.
     */
    protected void retryUpdateMobileData() {
        runIntentInService(this, new Intent(IMS_UPDATE_MOBILE_DATA_RETRY));
    }

    /**
     * The title goes out as a resource ID and the body as resolved text. SIMPLE_ERROR_ID in
     * NOTIFICATION_NO marks the broadcast as an error. It is a local broadcast, like the one for
     * new messages.
     */
    protected void sendErrorMessage(int titleId, String body) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
            new Intent(getPackageName() + LOCAL_BROADCAST_ID)
                .putExtra(NOTIFICATION_NO, SIMPLE_ERROR_ID)
                .putExtra(MSG_TITLE_ID, titleId)
                .putExtra(MSG_BODY, body)
        );
    }

    /**
     * Refresh the company data in the SQLite database.
     * @param ctx
     * @param company
     */
    public static void refreshCompanyData(Context ctx, Company company) {
        // Inserts the company when it has no local row. Otherwise it overwrites only when the
        // server timestamp is strictly newer: local 1000 ms against server 2000 ms updates, equal
        // times do nothing. The banner is downloaded only after a write.
        CompanyDAO dao             = DatabaseService.instance(ctx).getCompanyDAO();
        Company dbCompanyData      = dao.retrieveCompany(company.getId());

        if (dbCompanyData == null) {
            dao.insertCompany(company);
            downloadBanner(ctx, company);
        } else {
            // Both last-modified values must be non-null.
            long dbServerChanged = dbCompanyData.getLastModified().getTimeInMillis();
            long serverLastUpdate = company.getLastModified().getTimeInMillis();
            if (dbServerChanged < serverLastUpdate) {
                dao.updateCompany(company);
                downloadBanner(ctx, company);
            }
        }
    }
}
