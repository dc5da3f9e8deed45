/*
 * Loads the states stored on the phone and passes them to the main screen. Mode 0 only queues a
 * mode-1 copy with the same text on the activity's executor. Any other mode reads Core.states(),
 * decodes the snapshots and collects each record's state code. It then posts the list and the text
 * back to the UI thread through ActionRunnable mode 6.
 */
package app.ui;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class StateLoader implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String text;

    public StateLoader(MainActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                List dealKinds = MainActivity.dealKinds;
                // Mode 0 does no reading itself; the work happens in the queued copy.
                activity.executor.execute(new StateLoader(activity, text, 1));
                break;
            default:
                List dealKinds2 = MainActivity.dealKinds;
                var serializable = AppHelpers.decodeSnapshots(Core.states());
                // A Result.Failure result is swapped for an empty list instead of being iterated as records.
                var iterable = (Iterable) (serializable instanceof kotlin.Result.Failure ? kotlin.collections.CollectionsKt.emptyList() : serializable);
                ArrayList list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (KeptRecord record : (Iterable<KeptRecord>) iterable) list.add(record.code);
                // The list is built off the UI thread, and only the posted ActionRunnable touches
                // the screen.
                activity.runOnUiThread(new ActionRunnable(text, activity, list, 6));
                break;
        }
    }
}
