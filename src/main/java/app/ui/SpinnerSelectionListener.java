/*
 * Relays item selections from a ChoiceSpinner to a StatusCallback. It skips them while the
 * activity has a search pending, and skips a position equal to the one it last reported.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixvalia.app.MainActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final ChoiceSpinner spinner;
    public final StatusCallback listener;

    public SpinnerSelectionListener(MainActivity mainActivity, ChoiceSpinner choiceSpinner, StatusCallback statusCallback) {
        this.activity = mainActivity;
        this.spinner = choiceSpinner;
        this.listener = statusCallback;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // A selection made while searchPending is true is dropped without updating the tag, so
        // choosing that position again later is still reported.
        if (!this.activity.searchPending) {
            View choiceSpinner = this.spinner;
            // The tag remembers the last reported position so it is not reported twice.
            Object tag = choiceSpinner.getTag();
            if (!(tag instanceof Integer) || i != ((Number) tag).intValue()) {
                choiceSpinner.setTag(Integer.valueOf(i));
                this.listener.invoke(Integer.valueOf(i));
            }
        }
    }

    /**
     * Clearing the selection reports nothing and leaves the tag unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
