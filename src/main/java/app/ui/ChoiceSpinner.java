/*
 * A Spinner in dropdown mode that also reports a selection of the position it already holds to its
 * StatusCallback, unless the activity has a search pending.
 */
package app.ui;

import android.widget.Spinner;

import com.ixvalia.app.MainActivity;

public final class ChoiceSpinner extends Spinner {
    public final MainActivity activity;
    public final StatusCallback listener;

    public ChoiceSpinner(MainActivity mainActivity, StatusCallback statusCallback) {
        super(mainActivity, 1);
        this.activity = mainActivity;
        this.listener = statusCallback;
    }

    // Choosing the already selected position raises no selection event, so it is reported here.
    @Override
    public void setSelection(int i) {
        // The comparison has to be made before super.setSelection changes the selected position.
        boolean z = i == getSelectedItemPosition();
        super.setSelection(i);
        if (z && !this.activity.searchPending) {
            this.listener.invoke(Integer.valueOf(i));
        }
    }
}
