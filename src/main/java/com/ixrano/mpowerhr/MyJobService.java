package com.ixrano.mpowerhr;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    public static final String TAG = "MyJobService";

    /**
     * Called when the scheduled job starts.
     *
     * @param job parameters of the job supplied by the scheduling service.
     * @return false, as no work is left running after this call.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        // Returning false tells the dispatcher the work is already done, so jobFinished is never
        // expected.
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    /**
     * Called if the job must stop before it has finished.
     *
     * @param job The parameters identifying this job.
     * @return false, so the job is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
