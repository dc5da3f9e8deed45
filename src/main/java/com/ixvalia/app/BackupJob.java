/*
 * Gives each started job its own new thread running a TaskRunnable, and asks to be rescheduled
 * when the system stops the job.
 */
package com.ixvalia.app;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.tasks.TaskRunnable;

// Job entry point for the backup: the work itself runs on a thread of its own.
public final class BackupJob extends JobService {
    public static final int DEFAULT_ID = 0;

    @Override
    public boolean onStartJob(JobParameters params) {
        // The work runs on its own thread, so the job stays running after this
        // returns.
        new Thread(new TaskRunnable(this, params, 3)).start();

        // Under JobService rules, true holds the job open until jobFinished is called with these
        // same params.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Ask to be rescheduled.
        return true;
    }
}
