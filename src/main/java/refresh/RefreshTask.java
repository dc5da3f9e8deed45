/*
 * Keeps the settings screen's update timer current while the screen is in the foreground.
 * SettingsActivity posts it to its main-thread handler on resume and removes it on pause; each
 * run shows the refresh or update progress, or the countdown, and posts itself again a second
 * later, so the seconds of the countdown tick.
 */
package refresh;

import com.ixvalia.app.SettingsActivity;

public final class RefreshTask implements Runnable {
    public final int kind;
    public final SettingsActivity activity;

    public RefreshTask(int kind, SettingsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        activity.showUpdateTimer();
        activity.handler.postDelayed(this, 1000L);
    }
}
