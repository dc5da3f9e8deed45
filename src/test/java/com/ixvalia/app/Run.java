package com.ixvalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ixvalia.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app on the host: the local server, then MainActivity built by Robolectric, and prints
 * what the screen shows. Not part of the test run (surefire only picks *Test classes); start it
 * with: mvn -B test -Dtest=Run
 */
@RunWith(RobolectricTestRunner.class)
public class Run {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        AppTestBase.hostOnline();
        System.out.println("Server: " + server.baseUrl);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen:\n" + AppTestBase.screenText(main));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        }
    }
}
