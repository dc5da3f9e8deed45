/*
 * Turns a yes/no filter on or off in the activity's filter map when its dialog button is pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvalia.app.MainActivity;

import params.Keyed;

public final class ToggleSelectionListener implements DialogInterface.OnClickListener {
    /**
     * Holds the state of the filter when the dialog was built. If it was on, a click removes the
     * filter, and if it was off, a click sets it to FlagValue.
     */
    public final boolean active;
    public final MainActivity activity;
    public final Keyed filter;

    public ToggleSelectionListener(boolean active, MainActivity activity, Keyed filter) {
        this.active = active;
        this.activity = activity;
        this.filter = filter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (active) {
            activity.filters.remove((String) filter.key);
        } else {
            activity.filters.put((String) filter.key, FlagValue.INSTANCE);
        }
        // The label is refreshed after both changes.
        activity.updateFiltersLabel();
    }
}
