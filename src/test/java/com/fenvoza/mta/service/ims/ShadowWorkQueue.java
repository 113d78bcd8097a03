package com.fenvoza.mta.service.ims;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's part of JobIntentService.enqueueWork: Robolectric's JobScheduler drops the work
 * item, so this keeps each one and hands it to IMSService as JobScheduler would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowWorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> WORK = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** Runs the queued work, including work queued meanwhile, and returns the actions run. */
    public static List<String> runQueuedWork() {
        List<String> actions = new ArrayList<>();
        IMSService service = Robolectric.setupService(IMSService.class);
        while (!WORK.isEmpty()) {
            Intent intent = WORK.remove(0);
            actions.add(intent.getAction().replace("com.fenvoza.mta.ims.intent.", ""));
            service.onHandleWork(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return actions;
    }
}
