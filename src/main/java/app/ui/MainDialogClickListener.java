/*
 * Handles the buttons of several main-screen dialogs. Index 0 opens a second dialog that cannot be
 * dismissed, and its Close button uses index 1 to call finishAffinity. Any other index clears the
 * selected product types.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvalia.app.MainActivity;

import kotlin.collections.EmptyList;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (index) {
            case 0:
                // The dialog cannot be cancelled, so Close, which finishes the activity, is the
                // only way out.
                new AlertDialog.Builder(activity).setMessage("Sorry, potHole is only for adults 21 and older.")
                        .setCancelable(false).setPositiveButton("Close", new MainDialogClickListener(activity, 1)).show();
                return;
            case 1:
                activity.finishAffinity();
                return;
            default:
                // An empty result means no type is selected, which the type dialog labels "All
                // types".
                activity.setSelectedTypes(EmptyList.INSTANCE, true);
                return;
        }
    }
}
