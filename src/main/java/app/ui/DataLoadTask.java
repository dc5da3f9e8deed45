/*
 * Passes a byte payload to one of two Core calls, decodes the result with AppHelpers, and posts a
 * TaskRunnable to the main activity's UI thread. Kind 0 uses Core.places and
 * AppHelpers.decodeSeries. Any other kind uses Core.search and AppHelpers.decodeSearch, and also
 * hands the elapsed time to the runnable.
 */
package app.ui;

import android.os.SystemClock;

import app.tasks.TaskRunnable;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;

import java.io.Serializable;
import java.util.List;

public final class DataLoadTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final byte[] payload;

    public DataLoadTask(byte[] bArr, MainActivity mainActivity, int i) {
        this.kind = i;
        this.payload = bArr;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        byte[] bArr = this.payload;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                List list = MainActivity.dealKinds;
                Serializable decodeSeries = AppHelpers.decodeSeries(Core.places(bArr));
                mainActivity.runOnUiThread(new TaskRunnable(decodeSeries, mainActivity, 11));
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                List list2 = MainActivity.dealKinds;
                // elapsedRealtime is monotonic, so the measured milliseconds cover the search call
                // plus decoding and are unaffected by changes to the wall clock.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Object decodeSearch = AppHelpers.decodeSearch(Core.search(bArr));
                long elapsedRealtime2 = SystemClock.elapsedRealtime() - elapsedRealtime;
                mainActivity2.runOnUiThread(new TaskRunnable(mainActivity2, decodeSearch, elapsedRealtime2));
                return;
        }
    }
}
