/*
 * Hooks the first frame drawn for MainActivity and hands follow-up work, as a TaskRunnable built
 * with 12, to the decor view's message queue.
 */
package app.ui;

import android.app.Activity;
import android.view.ViewTreeObserver;

import app.tasks.TaskRunnable;
import com.ixvalia.app.MainActivity;

/** {@link ViewTreeObserver.OnDrawListener} that acts once, on the first onDraw, by posting a
 *  task to the activity's decor view. */
public final class FirstDrawListener implements ViewTreeObserver.OnDrawListener {
    /** Set on the first onDraw so the post happens only once. */
    public boolean drawn;
    /** The activity whose decor view receives the post. */
    public final MainActivity activity;

    /** Binds the listener to its {@code activity}. */
    public FirstDrawListener(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onDraw() {
        if (drawn) return;
        drawn = true;
        Activity target = this.activity;
        // Posting defers the task until after the current draw pass. The listener stays
        // registered, so the drawn flag is what keeps later frames from posting again.
        target.getWindow().getDecorView().post(new TaskRunnable(target, this, 12));
    }

}
