/*
 * The application's delayed main-thread task, picked by kind. Kind 1 runs once the app has been in
 * the foreground for a while: from then on a network that is not validated counts as offline, and
 * the no-connection notice is brought up to date on the current activity.
 */
package callbacks;

import com.ixvalia.app.PotHoleApp;

import app.ui.NetworkStatus;
import app.ui.StartupTask;

public final class AppCallback implements Runnable {
    public final int kind;
    public final PotHoleApp app;

    public AppCallback(int kind, PotHoleApp app) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            NetworkStatus.offlineMode = true;
            // StartupTask(0) shows or removes the notice on NetworkStatus.activity.
            new StartupTask(0).run();
        }
    }
}
