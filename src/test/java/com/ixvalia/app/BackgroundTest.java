package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.TextView;

import com.ixvalia.stubs.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.ui.SponsorCounts;

/** Job 12: BackupJob, UpdateJob (check-in, app update notice), the widget and the sponsors. */
public class BackgroundTest extends AppTestBase {
    static JobParameters params(int id) {
        return new JobParameters(null, null, id, new PersistableBundle(), new Bundle(), null, 0, false, false, false, null, null, null);
    }

    /** Starts the job as the scheduler does and waits until it calls jobFinished. */
    <T extends JobService> T runJob(Class<T> type, int id) {
        T job = Robolectric.buildService(type).create().get();
        assertTrue(job.onStartJob(params(id)));
        waitFor(() -> shadowOf(job).getIsJobFinished(), type.getSimpleName() + " finished");
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        return job;
    }

    @Test
    public void backupJobWritesABackupThatSettingsLoadsBack() throws Exception {
        startWithState();
        BackupJob job = runJob(BackupJob.class, 5);
        File backup = new File(job.getFilesDir(), "pothole/backup.json");
        assertTrue(backup.exists());

        SettingsActivity before = open(SettingsActivity.class, new Intent());
        tap(before, "Remove a state");
        shadowOf(waitForDialog("Remove a state")).clickOnItem(0);
        settle();
        click(latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE); // "Remove Oregon from this phone?"
        assertTrue(before.updateText.getText().toString().endsWith(" removed."));
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertEquals("None yet", settings.statesText.getText().toString());
        tap(settings, "Load a state file");
        pickFile(settings, "backup.json", new FileInputStream(backup));
        waitFor(() -> settings.statesText.getText().toString().contains("Oregon"), "the backup loaded");
    }

    @Test
    public void updateJobChecksInAndNotifiesTheAppUpdateAndFavoriteDealsOnce() {
        StubServer.checkins.clear();
        startWithState();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.getSharedPreferences("favorites", 0).edit().putStringSet("stores", java.util.Set.of("201|Rose City Leaf")).commit();
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        runJob(UpdateJob.class, 12);
        assertFalse(StubServer.checkins.isEmpty());
        assertTrue(StubServer.checkins.get(0), StubServer.checkins.get(0).contains("\"home\":{\"lat\":45.52"));
        List<Notification> posted = shadowOf(notices).getAllNotifications();
        Notification update = null;
        for (Notification n : posted) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith(" is available")) update = n;
        }
        assertTrue("no update notice in " + posted.size(), update != null);
        assertTrue(update.contentIntent.isActivity());
        assertEquals("1 deal at your stores", String.valueOf(shadowOf(notices).getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Tapped while the app runs, the notice downloads the update.
        main.onNewIntent(shadowOf(update.contentIntent).getSavedIntent());
        waitFor(() -> new File(main.getCacheDir(), "update.apk").exists(), "the update's download");

        // The same version and the same deal are not announced twice.
        notices.cancelAll();
        runJob(UpdateJob.class, 12);
        for (Notification n : shadowOf(notices).getAllNotifications()) {
            assertFalse(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith(" is available"));
        }
        assertNull(shadowOf(notices).getNotification(3));
    }

    @Test
    public void widgetShowsTheCheapestPriceNearHome() {
        startWithState();
        int id = shadowOf(AppWidgetManager.getInstance(main)).createWidget(CheapestWidget.class, R.layout.cheapest_widget);
        TextView shown = shadowOf(AppWidgetManager.getInstance(main)).getViewFor(id).findViewById(android.R.id.text1);
        assertEquals("Huckleberry Chews 50mg $12.00\nRose City Leaf", shown.getText().toString());
    }

    @Test
    public void sponsorsStillRunningAreKept() {
        SponsorCounts.visited = kotlin.collections.EmptySet.INSTANCE;
        startWithState();
        waitFor(() -> !SponsorCounts.visited.isEmpty(), "the sponsors");
        assertTrue(SponsorCounts.visited.contains(101));
        assertFalse(SponsorCounts.visited.contains(201));
    }
}
