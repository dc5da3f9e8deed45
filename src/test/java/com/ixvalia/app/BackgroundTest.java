/*
 * Drives the background work against the stub server and checks what Android's services hold
 * afterwards. It covers the update job's check-in, its app update and favorite-deal notices, and
 * the rule that each is posted once. It also covers the hourly retry when the server is down, the
 * home-screen widget, and the sponsor list. Each test starts from startWithState, then runs the
 * job or reads the widget, and inspects the notification manager, job scheduler, widget view or
 * SponsorCounts.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.ixvalia.stubs.StubServer;

import java.io.File;
import java.util.List;

import org.junit.Test;

import app.ui.SponsorCounts;

/** UpdateJob (check-in, app update notice, retry), the widget and the sponsors; BackupJob runs in SettingsTest. */
public class BackgroundTest extends AppTestBase {
    @Test
    public void updateJobChecksInAndNotifiesTheAppUpdateAndFavoriteDealsOnce() {
        // Cleared first because checkins is static and could still hold posts from earlier tests,
        // so get(0) below must be this run's check-in.
        StubServer.checkins.clear();
        startWithState();
        // Granted so the job is allowed to post notices under the notification permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Gives the job one favorite store whose deals it can count for the notice with id 3.
        main.getSharedPreferences("favorites", 0).edit().putStringSet("stores", java.util.Set.of("201|Rose City Leaf")).commit();
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        runJob(UpdateJob.class, 12);
        assertFalse(StubServer.checkins.isEmpty());
        assertTrue(StubServer.checkins.get(0), StubServer.checkins.get(0).contains("\"home\":{\"lat\":45.52"));
        List<Notification> posted = shadowOf(notices).getAllNotifications();
        Notification update = null;
        for (Notification n : posted) {
            // Picked out by the title ending alone; if several notices match, the last one is
            // kept.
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
    public void anUpdateThatCannotReachTheServerIsRetriedWithinTheHour() {
        startWithState();
        JobScheduler jobs = main.getSystemService(JobScheduler.class);
        runJob(UpdateJob.class, 12);
        // Job 12 is the update itself; a retry would show up as a separate pending job under id
        // 13.
        assertNull("a good update asks no retry", jobs.getPendingJob(13));

        // With the stub server stopped, the update cannot reach it, which must leave a retry
        // scheduled.
        StubServer.stop();
        runJob(UpdateJob.class, 12);
        JobInfo retry = jobs.getPendingJob(13);
        assertNotNull("no retry after a failed update", retry);
        assertEquals(UpdateJob.class.getName(), retry.getService().getClassName());
        // 60 × 60,000 ms = 3,600,000 ms, so the retry waits at least one hour.
        assertEquals(60 * 60_000L, retry.getMinLatencyMillis());
    }

    @Test
    public void widgetShowsTheCheapestPriceNearHome() {
        startWithState();
        // The shadow manager creates the widget with CheapestWidget as its provider, and its text1
        // view is read straight after.
        int id = shadowOf(AppWidgetManager.getInstance(main)).createWidget(CheapestWidget.class, R.layout.cheapest_widget);
        TextView shown = shadowOf(AppWidgetManager.getInstance(main)).getViewFor(id).findViewById(android.R.id.text1);
        // Product and price on the first line, the store on the second.
        assertEquals("Huckleberry Chews 50mg $12.00\nRose City Leaf", shown.getText().toString());
    }

    @Test
    public void sponsorsStillRunningAreKept() {
        // Reset first because visited is static, and otherwise the wait below could pass on an
        // earlier test's set.
        SponsorCounts.visited = kotlin.collections.EmptySet.INSTANCE;
        startWithState();
        waitFor(() -> !SponsorCounts.visited.isEmpty(), "the sponsors");
        // Sponsor 101 is kept, and 201 is not.
        assertTrue(SponsorCounts.visited.contains(101));
        assertFalse(SponsorCounts.visited.contains(201));
    }
}
