/*
 * Checks for an app update and reports back on the UI thread; run is meant to run off the UI
 * thread. Mode 0 always posts the result, even a null link, to a TaskRunnable. Any other mode
 * stays silent unless an update exists and its postponement has passed, and only then posts an
 * ActionRunnable prompt with the preferences.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import app.tasks.TaskRunnable;

public final class UpdateChecker implements Runnable {
    public final int mode;
    public final Activity activity;

    public UpdateChecker(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Activity activity = this.activity;
                DownloadLink link = AppHelpers.checkForUpdate(activity);

                activity.runOnUiThread(new TaskRunnable(link, activity, 2));
                return;
            default:
                Activity acti = this.activity;
                DownloadLink link2 = AppHelpers.checkForUpdate(acti);

                if (link2 != null) {
                    SharedPreferences prefs = acti.getSharedPreferences("app-update", 0);
                    // The postponement time is stored per update sequence under
                    // "later-<sequence>". A missing key reads as 0, so a new update shows at once.
                    if (System.currentTimeMillis() >= prefs.getLong("later-" + link2.sequence, 0L)) {
                        acti.runOnUiThread(new ActionRunnable(acti, link2, prefs, 1));
                    }
                }
        }
    }
}
