/*
 * Menu action whose a method does one of two things by kind. Kind 0 builds a request from the
 * activity's trackerId, calls Core.trackers on the calling thread and passes the result straight
 * to showTracker. Any other kind closes the activity with finish. Every kind returns w.h_2.a.
 */
package app.ui;

import com.ixvalia.app.Core;
import com.ixvalia.app.TrackerActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TrackerAction implements f0.a_2 {
    public final int kind;
    public final TrackerActivity activity;

    public TrackerAction(TrackerActivity trackerActivity, int i) {
        this.kind = i;
        this.activity = trackerActivity;
    }

    @Override
    public final Object a() {
        int i = this.kind;
        w.h_2 unit = w.h_2.a;
        TrackerActivity trackerActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = TrackerActivity.ZERO;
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
                int i3 = TrackerActivity.ZERO;
                trackerActivity.finish();
                break;
        }
        return unit;
    }
}
