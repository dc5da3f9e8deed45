/*
 * Provides three no-argument actions. Kind 0 leaves offline mode and starts background work, kind
 * 1 starts a tracker count, and any other kind hands out an iterator over a list.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ixvalia.app.TrackersActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.tasks.CheckInTask;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/** No-argument action shared by several call sites; {@code kind} picks what it does. */
public final class SupplierTask implements Function0 {
    public final int kind;
    public final Object captured;

    public SupplierTask(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object captured = this.captured;
        switch (kind) {
            case 0:
                Activity activity = (Activity) captured;
                // The offline flag is cleared before the no-connection notice is shown. The new
                // thread gets the application context rather than the activity itself.
                NetworkStatus.offlineMode = false;
                NetworkStatus.showNoConnection(activity);
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                new Thread(new CheckInTask(applicationContext, 2)).start();
                return Unit.INSTANCE;
            case 1:
                TrackersActivity trackersActivity = (TrackersActivity) captured;
                TextView textView = trackersActivity.statusText;
                if (textView != null) {
                    // The placeholder text is set before the count is queued on the shared
                    // executor. The status view must already be set, otherwise UninitializedPropertyAccessException
                    // is raised.
                    textView.setText("Counting…");
                    ViewHelpers.executor.execute(new app.tasks.CoreTask(6, trackersActivity));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            default:
                // Each call returns a new iterator that starts at the beginning of the list.
                return ((ArrayList) captured).iterator();
        }
    }
}
