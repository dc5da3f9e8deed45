package com.ixvalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ixvalia.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen:\n" + AppTestBase.screenText(main));
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) shown).getTitle() + "\n" + shadowOf((AlertDialog) shown).getMessage());
            }
        }
    }
}
