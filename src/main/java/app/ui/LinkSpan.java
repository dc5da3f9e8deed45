/*
 * Link text inside a dialog. A click closes whatever dialog the holder has at that moment, then
 * starts the update for the link's download.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import runtime.Holder;

/** Clickable link that closes the dialog it sits in and starts the update. */
public final class LinkSpan extends ClickableSpan {
    public final Holder callback;
    public final Activity activity;
    public final DownloadLink link;

    public LinkSpan(Holder holder, Activity activity, DownloadLink downloadLink) {
        super();
        this.callback = holder;
        this.activity = activity;
        this.link = downloadLink;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        // The dialog is read from the holder at click time, not at construction, so a dialog
        // stored there later is still found. With none stored, only the update starts.
        Dialog dialog = (AlertDialog) this.callback.value;
        if (dialog != null) {
            dialog.dismiss();
        }
        AppHelpers.startUpdate(this.activity, this.link);
    }
}
