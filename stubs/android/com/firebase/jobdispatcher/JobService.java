// Stand-in for Firebase JobDispatcher JobService (not served here); an android.app.Service whose
// onStartJob FirebaseJobDispatcher calls.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Called by FirebaseJobDispatcher: sets the service up on the app's context and starts the
     * job; a job that reports no work left running ends the service at once.
     */
    final boolean run(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        boolean stillRunning = onStartJob(job);
        if (!stillRunning) {
            onDestroy();
        }
        return stillRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
