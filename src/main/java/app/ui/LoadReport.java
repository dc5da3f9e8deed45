/*
 * Runnable that reports a finished load. run() builds a line from the file's name and the load
 * time, for example "map.bin loaded in 350 ms". It passes that line, together with the holder's
 * current value, to the activity's showStateResult.
 */
package app.ui;

import com.ixvalia.app.MainActivity;

import java.io.File;
import java.util.List;

public final class LoadReport implements Runnable {
    public final MainActivity activity;
    public final runtime.Holder state;
    public final File file;
    public final long loadMillis;

    public LoadReport(MainActivity activity, runtime.Holder state, File file, long loadMillis) {
        this.activity = activity;
        this.state = state;
        this.file = file;
        this.loadMillis = loadMillis;
    }

    @Override
    public final void run() {
        List unused = MainActivity.dealKinds;
        // The value is read when run() executes, so the result reflects any change made to the
        // holder after construction.
        Object k = this.state.value;
        String line = this.file.getName() + " loaded in " + this.loadMillis + " ms";

        this.activity.showStateResult(line, k);
    }
}
