/*
 * Exercises the Settings screen against the stub server: the home ZIP check and lookup, a server
 * address typed in place of the pothole.baseUrl system property, a manual data update, adding and
 * removing a state and loading it back from the file BackupJob writes, downloading and removing
 * state map files, and the app update through PackageInstaller. When the stub server is stopped,
 * the update falls back to the browser instead. served reads the expected bytes from the test
 * resources, so downloaded files can be compared byte for byte.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.ixvalia.stubs.StubServer;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Settings screen (home, states, update, maps, state files, server) and the app update. */
public class SettingsTest extends AppTestBase {
    /**
     * Reads a test resource under /server/ in full; if the resource is missing,
     * getResourceAsStream returns null and the read throws NullPointerException.
     */
    static byte[] served(String path) throws Exception {
        try (InputStream in = SettingsTest.class.getResourceAsStream("/server/" + path)) {
            return in.readAllBytes();
        }
    }

    String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void homeServerAndDataUpdate() {
        startWithState();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertTrue(text(settings.statesText), text(settings.statesText).startsWith("Oregon: data from "));
        assertEquals("Portland, 35 miles around", text(settings.homeText));
        // At first, the server field shows the address from the pothole.baseUrl system property.
        assertEquals(System.getProperty("pothole.baseUrl"), text(settings.server));
        // The countdown to the next automatic update must read between 11 and 12 hours, for
        // example "11:59:58".
        assertTrue(text(settings.timerText), text(settings.timerText).matches("Next update on its own in 1[12]:\\d\\d:\\d\\d"));

        // The home ZIP must be 5 digits; a good one is looked up and kept.
        settings.homeZip.setText("9740");
        tap(settings, "Save home");
        // A four-digit ZIP is refused: the old home label stays and the error is added on a new
        // line after it.
        assertTrue(text(settings.homeText).endsWith("\nA ZIP code is 5 digits"));
        settings.homeZip.setText("97401");
        settings.homeMiles.setText("10");
        tap(settings, "Save home");
        // The new ZIP's place is looked up after the tap returns, so the test polls until Eugene
        // shows.
        waitFor(() -> text(settings.homeText).startsWith("Eugene, 10 miles around"), "the new home");

        // A server typed in Settings is the one the app fetches from (here with no system property left).
        settings.server.setText(System.clearProperty("pothole.baseUrl"));
        tap(settings, "Save server");
        tap(settings, "Download maps");
        // The maps dialog is only opened and cancelled here; nothing is downloaded.
        click(waitForDialog("Maps to download"), AlertDialog.BUTTON_NEGATIVE);

        tap(settings, "Update now");
        waitFor(() -> !text(settings.updateText).equals("Updating\u2026"), "the update");
        // The update ends with Oregon up to date, fetched from the server saved above.
        assertEquals("Updated.\nOregon: up to date", text(settings.updateText));
    }

    @Test
    public void statesAddRemoveAndTheBackupJobsFileLoadedBack() throws Exception {
        startWithState();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        tap(settings, "Add a state");
        pickItem(waitForDialog("Download a state"), "Washington");
        waitFor(() -> text(settings.statesText).contains("Washington"), "Washington downloaded");
        // runJob's result gives the files directory in which BackupJob wrote pothole/backup.json;
        // the file is kept for the reload below.
        File backup = new File(runJob(BackupJob.class, 5).getFilesDir(), "pothole/backup.json");
        tap(settings, "Remove a state");
        pickItem(waitForDialog("Remove a state"), "W");
        // A confirmation dialog follows the choice, and the state is removed only on its positive
        // button.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE); // "Remove Washington from this phone?"
        assertTrue(text(settings.updateText).endsWith(" removed."));
        assertFalse(text(settings.statesText).contains("Washington"));
        tap(settings, "Load a state file");
        // The backup is fed in as if chosen in the system file picker, which brings Washington
        // back.
        pickFile(settings, "backup.json", new java.io.FileInputStream(backup));
        waitFor(() -> text(settings.statesText).contains("Washington"), "the backup loaded");
    }

    @Test
    public void mapsDownloadedAndRemoved() throws Exception {
        startWithState();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // The home state's map is ticked; it is downloaded, then removed.
        tap(settings, "Download maps");
        // Only the home state's map is ticked by default, so accepting downloads Oregon's file
        // alone, as the CO check below confirms.
        click(waitForDialog("Maps to download"), AlertDialog.BUTTON_POSITIVE);
        File map = new File(settings.getFilesDir(), "maps/OR.pmtiles");
        long size = served("maps/OR.pmtiles").length;
        // Matching the size only tells the download has finished; the bytes are compared next,
        // since a file of the right size could still differ.
        waitFor(() -> map.length() == size, "Oregon's map");
        assertArrayEquals(served("maps/OR.pmtiles"), java.nio.file.Files.readAllBytes(map.toPath()));
        assertFalse(new File(settings.getFilesDir(), "maps/CO.pmtiles").exists());
        tap(settings, "Remove maps");
        assertFalse(map.exists());
        // With no map files left, the screen says the map needs a signal.
        assertEquals("None on this phone: the map needs a signal.", text(settings.mapsText));
    }

    @Test
    public void appUpdateOfferedDownloadedAndInstalled() throws Exception {
        startWithState();
        // The update offer's title is matched by its "potHole " start, then checked to end with "
        // is available".
        AlertDialog offer = waitForDialog("potHole ");
        assertTrue(shadowOf(offer).getTitle().toString().endsWith(" is available"));
        click(offer, AlertDialog.BUTTON_POSITIVE);
        PackageInstaller installer = main.getPackageManager().getPackageInstaller();
        // The install session is created after the download, so the test polls for it.
        waitFor(() -> !installer.getAllSessions().isEmpty(), "an install session");
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());
        assertArrayEquals(served("app/potHole-2.1.0.apk"), java.nio.file.Files.readAllBytes(new File(main.getCacheDir(), "update.apk").toPath()));
        // The download showed its progress, in a dialog that closes when the installer has it.
        AlertDialog progress = latestDialog();
        assertEquals("Downloading potHole 2.1.0\u2026 100%", text(progress.findViewById(android.R.id.message)));
        // The progress dialog reached 100% and is no longer showing.
        assertFalse(progress.isShowing());

        // The installer's answer reaches UpdateInstalled.
        shadowOf(installer).setSessionFails(sessions.get(0).getSessionId());
        settle();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith("The update didn't install: "));
    }

    @Test
    public void anUpdateThatCannotBeDownloadedOpensInTheBrowser() {
        startWithState();
        AlertDialog offer = waitForDialog("potHole ");
        // Stopping the server before accepting makes the download fail, so the app opens the APK's
        // address with ACTION_VIEW instead.
        StubServer.stop();
        click(offer, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Couldn't update in the app ("), "the failure's toast");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/app/potHole-2.1.0.apk"));
    }
}
