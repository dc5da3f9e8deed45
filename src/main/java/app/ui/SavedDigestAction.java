/*
 * Runs one of five actions on SavedActivity, picked by kind, and returns kotlin.Unit.INSTANCE each time. Kinds
 * 0, 3 and 4 set a status message first and then hand the work to ViewHelpers.executor, so the
 * text appears before any result comes back. Kinds 1 and 2 send Core a request directly and pass
 * the reply to showAlerts.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.Core;
import com.ixvalia.app.SavedActivity;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SavedDigestAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final SavedActivity activity;

    public SavedDigestAction(SavedActivity savedActivity, int i) {
        this.kind = i;
        this.activity = savedActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        SavedActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText("Checking\u2026");
                // The status is set here, before the background task is queued.
                ViewHelpers.executor.execute(new app.tasks.CoreTask(5, activity));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                // The request is 25 followed by -1, which in little-endian order is 25, 0xFF,
                // 0xFF, 0xFF, 0xFF.
                stream.write(25);
                ((Buffer) buffer).clear();
                buffer.putInt(-1);
                stream.write(buffer.array(), 0, 4);
                activity.showAlerts(Core.profile(stream.toByteArray()));
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                // Nothing follows the command byte, so the request is the single byte 14.
                stream.write(14);
                activity.showAlerts(Core.profile(stream.toByteArray()));
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText("Making the digest\u2026");
                // Kind 3 passes false to ProfileToggleTask. Every other kind not listed above, 4
                // included, reaches the default branch, which passes true.
                ViewHelpers.executor.execute(new ProfileToggleTask(false, activity));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText("Making the digest\u2026");
                ViewHelpers.executor.execute(new ProfileToggleTask(true, activity));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
