/*
 * Feeds package-installer status broadcasts to the UpdateInstalled receiver and checks what each
 * one leads to. A success shows no toast and starts nothing. A pending user action starts the
 * confirmation intent that arrives in EXTRA_INTENT. A failure shows a toast that carries the
 * installer's message, or "unknown reason" when the broadcast has neither a status nor a message.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstalledTest {
    /**
     * Activities started from this application context are recorded on its shadow, which is where
     * the assertions look for them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent status(int code) {
        return new Intent().putExtra(PackageInstaller.EXTRA_STATUS, code);
    }

    @Test
    public void installerStatusBranches() {
        UpdateInstalled receiver = new UpdateInstalled();

        receiver.onReceive(app, status(PackageInstaller.STATUS_SUCCESS));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The receiver must start the intent it is handed, so the test compares the action of the
        // started activity with this one.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        receiver.onReceive(app, status(PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).getNextStartedActivity().getAction());

        receiver.onReceive(app, status(PackageInstaller.STATUS_FAILURE_STORAGE)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space"));
        assertEquals("The update didn't install: no space", ShadowToast.getTextOfLatestToast());
        // With no extras at all, the toast text falls back to "unknown reason".
        receiver.onReceive(app, new Intent());
        assertEquals("The update didn't install: unknown reason", ShadowToast.getTextOfLatestToast());
    }
}
