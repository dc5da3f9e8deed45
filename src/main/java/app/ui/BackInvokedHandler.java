/*
 * Passes the platform's back callback to the main activity, which restores its saved panel
 * snapshot. The handler keeps no state beyond that activity.
 */
package app.ui;

import android.window.OnBackInvokedCallback;

import com.ixvalia.app.MainActivity;

import java.util.List;

public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackInvokedHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onBackInvoked() {
        MainActivity mainActivity = this.activity;
        List kinds = MainActivity.dealKinds;
        mainActivity.restorePanelSnapshot();
    }
}
