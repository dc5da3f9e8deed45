/*
 * Any button press sets AppHelpers.pendingUpdate to null, whichever button it is.
 */
package app.ui;

import android.content.DialogInterface;

public final class ClearProfileClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppHelpers.pendingUpdate = null;
    }
}
