/*
 * Handles long presses on list rows for two screens, the cart for kind 0 and the trackers screen
 * for any other kind. Each branch looks up the pressed position and does nothing when that lookup
 * yields null, and both return true so the long press counts as handled.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ixvalia.app.CartActivity;
import com.ixvalia.app.TrackersActivity;

import java.util.List;

/** Long-press handler for list rows; {@code kind} selects the screen. */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final Activity activity;
    public final int kind;

    public ItemLongClickListener(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                CartActivity cartActivity = (CartActivity) this.activity;
                LabeledText v = (LabeledText) kotlin.collections.CollectionsKt.getOrNull((List) cartActivity.lineItems, i);
                if (v != null) {
                    // Rows with a negative id cannot be removed.
                    if (v.start < 0) {
                        v = null;
                    }
                    if (v != null) {
                        // Builds byte 4 followed by the row's start value as an int and hands the
                        // writer to renderProfile.
                        ByteWriter byteWriter = new ByteWriter();
                        byteWriter.bytes.write(4);
                        byteWriter.writeInt(v.start);
                        cartActivity.renderProfile(byteWriter);
                    }
                }
                return true;
            default:
                TrackersActivity trackersActivity = (TrackersActivity) this.activity;
                TrackerEntry t = (TrackerEntry) kotlin.collections.CollectionsKt.getOrNull(trackersActivity.trackers, i);
                if (t != null) {
                    // Removal waits for confirmation; Remove hands the tracker to
                    // ActionClickListener kind 10, and Cancel just closes the dialog.
                    new AlertDialog.Builder(trackersActivity).setTitle("Remove " + t.name + "?").setMessage("Its history goes too.").setPositiveButton("Remove", new ActionClickListener(trackersActivity, t, 10)).setNegativeButton("Cancel", null).show();
                }
                return true;
        }
    }
}
