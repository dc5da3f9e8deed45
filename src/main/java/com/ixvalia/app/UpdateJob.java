/*
 * The periodic data update that AppTask 1 schedules (job id 12): each started job runs TaskRunnable's
 * update step on a thread of its own, and asks to be rescheduled when the system stops the job.
 */
package com.ixvalia.app;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.tasks.TaskRunnable;

public final class UpdateJob extends JobService {
    /** TaskRunnable's ids 0 to 17 are other steps; any other id is the update job's. */
    public static final int UPDATE_STEP = 18;

    @Override
    public boolean onStartJob(JobParameters params) {
        // The step calls jobFinished itself, so the job stays running after this returns.
        new Thread(new TaskRunnable(this, params, UPDATE_STEP)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Ask to be rescheduled.
        return true;
    }
}
