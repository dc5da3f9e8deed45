/*
 * Menu action whose invoke method does one of two things by kind. Kind 0 builds a request from the
 * activity's trackerId, calls Core.trackers on the calling thread and passes the result straight
 * to showTracker. Any other kind closes the activity with finish. Every kind returns kotlin.Unit.INSTANCE.
 */
package app.ui;

import com.ixvalia.app.Core;
import com.ixvalia.app.TrackerActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TrackerAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final TrackerActivity activity;

    public TrackerAction(TrackerActivity trackerActivity, int i) {
        this.kind = i;
        this.activity = trackerActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        TrackerActivity trackerActivity = this.activity;
        switch (i) {
            case 0:
                // Request: opcode 5 followed by the tracker id as a little-endian int.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Only the first 4 bytes of the 8-byte buffer are written, so the request is 5
                // bytes long. Tracker id 2 gives 05 02 00 00 00.
                ByteBuffer order = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                byteArrayOutputStream.write(5);
                int trackerId = trackerActivity.trackerId;
                order.clear();
                order.putInt(trackerId);
                byteArrayOutputStream.write(order.array(), 0, 4);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                trackerActivity.showTracker(Core.trackers(byteArray));
                break;
            default:
                trackerActivity.finish();
                break;
        }
        return unit;
    }
}
