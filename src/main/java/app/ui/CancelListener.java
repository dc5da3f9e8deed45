/*
 * Runs a cancel action chosen by index when a dialog is dismissed.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.Function;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int index;
    public final Function target;

    public CancelListener(Function target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Index 0 runs the UiTask. Any other index sends an empty string to the StatusCallback.
        switch (index) {
            case 0:
                ((UiTask) target).invoke();
                return;
            default:
                ((StatusCallback) target).invoke("");
                return;
        }
    }
}
