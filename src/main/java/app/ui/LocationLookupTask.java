/*
 * Looks up a state code from a latitude and longitude through AppHelpers.stateCodeAt on whatever
 * thread runs this task. It then posts a StateLoader carrying that code to the main activity's UI
 * thread.
 */
package app.ui;

import com.ixvalia.app.MainActivity;

import java.util.List;

public final class LocationLookupTask implements Runnable {
    public final double latitude;
    public final double longitude;
    public final MainActivity activity;

    public LocationLookupTask(double d, double d2, MainActivity mainActivity) {
        this.latitude = d;
        this.longitude = d2;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        List list = MainActivity.dealKinds;
        String stateCode = AppHelpers.stateCodeAt(this.latitude, this.longitude);
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new StateLoader(mainActivity, stateCode, 0));
    }
}
