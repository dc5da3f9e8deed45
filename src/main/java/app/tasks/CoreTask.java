/*
 * A task of the app that works with Core, picked by kind: 2 refreshes the
 * deals screen, 4 lets the core rest once the app has stayed in the background, 5 checks the saved
 * searches for new alerts and 6 counts the price trackers again. Kinds 5 and 6 call Core on the
 * thread they run on and post the reply to the screen's UI thread.
 */
package app.tasks;

import com.ixvalia.app.Core;
import com.ixvalia.app.DealsActivity;
import com.ixvalia.app.SavedActivity;
import com.ixvalia.app.TrackersActivity;

import app.ui.AppHelpers;
import app.ui.StartupTask;

public final class CoreTask implements Runnable {
    public final int kind;
    public final Object target;

    public CoreTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                ((DealsActivity) target).refreshDeals();
                return;
            case 4:
                // StartupTask(2) sends Core.rest with byte 0 on its own thread.
                new Thread(new StartupTask(2)).start();
                return;
            case 5: {
                // Profile message 12 checks the saved searches; the reply starts with the new-alert count.
                SavedActivity activity = (SavedActivity) target;
                Object reply = AppHelpers.unwrapReply(Core.profile(new byte[]{12}));
                activity.runOnUiThread(new TaskRunnable(activity, reply, 13));
                return;
            }
            default: {
                // Trackers message 6 counts every tracker again and replies with the new listing.
                TrackersActivity activity = (TrackersActivity) target;
                byte[] reply = Core.trackers(new byte[]{6});
                activity.runOnUiThread(() -> activity.showTrackers(reply));
                return;
            }
        }
    }
}
