/*
 * Handles the package installer's status broadcast for an update: success does nothing, a pending
 * user action opens the installer's confirmation screen, and any other status shows a toast with
 * the installer's message.
 */
package com.ixvalia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.widget.Toast;

public final class UpdateInstalled extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without a status counts as a failure.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            if (status != PackageInstaller.STATUS_SUCCESS) {
                // A missing message is shown as "unknown reason".
                String installError = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                Toast.makeText(context,
                    "The update didn't install: ".concat(installError == null ? "unknown reason" : installError),
                    1).show();
                return;
            }
        } else {
            // The installer needs the user to confirm: open its confirmation screen.
            Intent confirm;
            // From API 33 the typed getParcelableExtra overload is used; earlier versions use the
            // untyped one.
            if (Build.VERSION.SDK_INT >= 33) {
                confirm = intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
            } else {
                confirm = intent.getParcelableExtra("android.intent.extra.INTENT");
            }
            // Without a confirmation intent nothing happens.
            if (confirm != null) {
                context.startActivity(confirm.addFlags(268435456));
            }
        }
    }
}
