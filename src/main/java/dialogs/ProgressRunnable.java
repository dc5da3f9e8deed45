/*
 * Shows how far the app-update download has got, in the dialog that stays open during it.
 * ActionRunnable kind 0 posts one to the UI thread each time the whole percent changes, so the
 * message reads e.g. "Downloading potHole 2.4… 42%". Kind 1 is the only kind.
 */
package dialogs;

import android.app.AlertDialog;

import app.ui.DownloadLink;

public final class ProgressRunnable implements Runnable {
    public final AlertDialog dialog;
    public final int percent;
    public final DownloadLink update;
    public final int kind;

    public ProgressRunnable(AlertDialog dialog, int percent, DownloadLink update, int kind) {
        this.dialog = dialog;
        this.percent = percent;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.dialog.setMessage("Downloading potHole " + this.update.title + "\u2026 " + this.percent + "%");
    }
}
