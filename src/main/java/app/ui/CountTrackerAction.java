/*
 * Turns a chosen integer into a request for one item and runs that request in the background. f
 * casts its argument to Integer and builds a nine-byte message. It then shows a progress text
 * through the status callback and queues a BackgroundTask on ViewHelpers.executor with the
 * message, the activity, the callback, the text "<name> added" and kind 6.
 */
package app.ui;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CountTrackerAction implements kotlin.jvm.functions.Function1 {
    public final Activity activity;
    public final int itemId;
    public final StatusCallback status;
    public final String itemName;

    public CountTrackerAction(Activity activity, int i, StatusCallback statusCallback, String str) {
        this.activity = activity;
        this.itemId = i;
        this.status = statusCallback;
        this.itemName = str;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = (Integer) obj;
        // Request: opcode 8, then the chosen value and the item id as little-endian ints.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // One 8-byte buffer is reused. clear resets its position, so each putInt writes at index
        // 0, and only the first 4 bytes are copied out each time. For example, value 3 becomes 03
        // 00 00 00.
        ByteBuffer order = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        byteArrayOutputStream.write(8);
        order.clear();
        order.putInt(intValue);
        byteArrayOutputStream.write(order.array(), 0, 4);
        order.clear();
        order.putInt(this.itemId);
        byteArrayOutputStream.write(order.array(), 0, 4);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String str = this.itemName.concat(" added");
        StatusCallback statusCallback = this.status;
        statusCallback.invoke("Counting the tracker's prices…");
        ViewHelpers.executor.execute(new BackgroundTask(byteArray, this.activity, statusCallback, str, 6));
        return kotlin.Unit.INSTANCE;
    }
}
