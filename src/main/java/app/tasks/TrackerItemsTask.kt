/*
 * Background task of the tracker screen: lists the items behind a tapped row (ItemClickListener
 * kind 3). A category row passes its name as the label and store 0; a store row passes its store
 * id and an empty label. The request to Core.trackers is opcode 7, the tracker id and the store
 * id as little-endian ints, then the label as a length-prefixed UTF-8 string; the reply is shown
 * on the UI thread by ActionRunnable kind 8, titled with the label. Kind 2 is the only kind.
 */
package app.tasks

import app.ui.ActionRunnable
import app.ui.ByteWriter
import com.ixvalia.app.Core
import com.ixvalia.app.TrackerActivity
import common.unwrapReply

class TrackerItemsTask(
    val activity: TrackerActivity,
    val storeId: Int,
    val label: String,
    val kind: Int,
) : Runnable {
    override fun run() {
        val request = ByteWriter()
        request.writeByte(7)
        request.writeInt(activity.trackerId)
        request.writeInt(storeId)
        request.writeString(label)
        val reply = unwrapReply(Core.trackers(request.toByteArray()))
        activity.runOnUiThread(ActionRunnable(reply, activity, label, 8))
    }
}
