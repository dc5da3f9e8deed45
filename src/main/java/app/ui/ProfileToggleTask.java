/*
 * Sends a profile toggle request to Core.profile and shows the result on the UI thread through
 * DigestDisplayTask. The request is two bytes: 0x13, then 1 when enabled or 0 when not, so
 * enabling sends 13 01 in hex.
 */
package app.ui;

import com.ixvalia.app.Core;
import com.ixvalia.app.SavedActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileToggleTask implements Runnable {
    public final boolean enabled;
    public final SavedActivity activity;

    public ProfileToggleTask(boolean enabled, SavedActivity activity0) {
        this.enabled = enabled;
        this.activity = activity0;
    }

    public final void run() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buf.write(0x13);
        int byte_flag = enabled ? 1 : 0;
        buf.write(byte_flag);
        byte[] payload = buf.toByteArray();

        Intrinsics.checkNotNullExpressionValue(payload, "toByteArray(...)");

        Object reply = AppHelpers.unwrapReply(Core.profile(payload));
        SavedActivity activity = this.activity;
        // The reply is unwrapped before it is handed over, and the flag is passed back as a
        // boolean.
        activity.runOnUiThread(new DigestDisplayTask(reply, activity, byte_flag != 0));
    }
}
