// Stand-in for Firebase JobDispatcher FirebaseJobDispatcher (not served here); schedule() posts
// the job's JobService.onStartJob on the main looper with a JobParameters for the job's tag.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FirebaseJobDispatcher {

    private static final String TAG = "FirebaseJobDispatcher";

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(final Job job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean stillRunning = job.service.newInstance().run(driver.context, new JobParameters(job.tag));
                    Log.d(TAG, "job " + job.tag + (stillRunning ? " still running" : " done"));
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + job.service.getName(), e);
                }
            }
        });
    }
}
