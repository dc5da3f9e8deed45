package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvalia.stubs.StubServer;

import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppHelpers;
import app.ui.DownloadLink;
import app.ui.TrackerInfo;

/** Rules under the trackers and update jobs: chart scaling, a failed reply on an open screen, stale retries, versions. */
public class CoreRulesTest extends AppTestBase {
    static double[] values(TrackerActivity screen) {
        List<Pair> points = screen.chartView.getPoints();
        double[] out = new double[points.size()];
        for (int i = 0; i < out.length; i++) out[i] = ((Number) points.get(i).getSecond()).doubleValue();
        return out;
    }

    @Test
    public void chartReadsHundredAtItsReferenceAndAFailedReplyKeepsTheRows() {
        startWithState();
        ProductActivity product = open(ProductActivity.class, new Intent().putExtra("item", 2001L));
        tap(product, "Track this product");
        click(waitForDialog("Track this product"), AlertDialog.BUTTON_POSITIVE);
        TrackersActivity trackers = open(TrackersActivity.class, new Intent());
        tap(trackers, "Count them again");
        waitFor(() -> trackers.lineAdapter.getItem(0).contains("since its baseline"), "the count");
        tapRow(trackers, trackers.lineAdapter, 0, false);
        TrackerActivity one = open(TrackerActivity.class, shadowOf(trackers).getNextStartedActivity());

        // Typical $6.57/g against a $6.57 baseline: the day's point reads 100, not the price.
        assertEquals(1, values(one).length);
        for (double v : values(one)) assertEquals(100.0, v, 1e-9);
        // Without a baseline the last price is the reference; one point hides the chart.
        one.showChart(new TrackerInfo("edible", " /pack", List.of(new Pair<>(1L, 4.0), new Pair<>(2L, 5.0)), 0.0));
        assertEquals(80.0, values(one)[0], 1e-9);
        assertEquals(100.0, values(one)[1], 1e-9);
        assertEquals("Chart: edible, typical price /pack by day, 100 at the baseline", one.chartText.getText().toString());
        one.showChart(new TrackerInfo("edible", "/pack", List.of(new Pair<>(1L, 4.0)), 4.0));
        assertEquals(View.GONE, one.chartView.getVisibility());

        // Removed elsewhere, "Reset baseline" gets Core's error: shown, the rows stay.
        tapRow(trackers, trackers.lineAdapter, 0, true);
        click(waitForDialog("Remove "), AlertDialog.BUTTON_POSITIVE);
        tap(one, "Reset baseline");
        assertEquals("No such tracker", one.statusText.getText().toString());
        assertEquals(5, one.lineAdapter.getCount());
    }

    @Test
    public void anUpdateThatCannotReachTheServerIsRetriedWithinTheHour() {
        startWithState();
        JobScheduler jobs = main.getSystemService(JobScheduler.class);
        runUpdateJob();
        assertNull("a good update asks no retry", jobs.getPendingJob(13));

        StubServer.stop();
        runUpdateJob();
        JobInfo retry = jobs.getPendingJob(13);
        assertNotNull("no retry after a failed update", retry);
        assertEquals(UpdateJob.class.getName(), retry.getService().getClassName());
        assertEquals(60 * 60_000L, retry.getMinLatencyMillis());
    }

    void runUpdateJob() {
        UpdateJob job = Robolectric.buildService(UpdateJob.class).create().get();
        assertTrue(job.onStartJob(BackgroundTest.params(12)));
        waitFor(() -> shadowOf(job).getIsJobFinished(), "the update job");
    }

    @Test
    public void onlyASequenceAboveTheInstalledVersionIsOffered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(20);
        DownloadLink link = AppHelpers.checkForUpdate(app);
        assertNotNull("update.json's sequence 21 is above 20", link);
        assertEquals(21, link.sequence);
        assertEquals(System.getProperty("pothole.baseUrl") + "app/potHole-2.1.0.apk", link.url);

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(21);
        assertNull("the same sequence is no update", AppHelpers.checkForUpdate(app));
    }
}
