/*
 * Background work started on its own thread when the app leaves offline mode: with the network
 * back, the check-in that could not be sent while offline (home area and sponsor counts) is
 * posted. It is given the application context, so it holds no activity.
 */
package app.tasks;

import android.content.Context;

import app.ui.CheckIn;

public final class CheckInTask implements Runnable {
    public final Context context;
    public final int kind;

    public CheckInTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // CheckIn swallows network errors, so a failed post is simply tried again later.
        CheckIn.checkIn(this.context, null);
    }
}
