/*
 * Follows a price tracker through its whole life. It is made on the product page for item 2001,
 * then listed and counted again on TrackersActivity. It is opened in TrackerActivity from the
 * row's intent, where its lines, the store item dialog and its chart points are read, and it is
 * finally removed with a long tap. A second test opens a tracker id that does not exist and checks
 * the message shown.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** A tracker made from a product page, listed, counted again, opened with its chart, removed. */
public class TrackersTest extends AppTestBase {
    @Test
    public void trackerAddedCountedChartedAndRemoved() {
        startWithState();
        // Item 2001 is the Blue Dream 3.5g product, which the tracker row names with "(product)".
        ProductActivity product = open(ProductActivity.class, new Intent().putExtra("item", 2001L));
        tap(product, "Track this product");
        click(waitForDialog("Track this product"), AlertDialog.BUTTON_POSITIVE);

        TrackersActivity trackers = open(TrackersActivity.class, new Intent());
        assertEquals(1, trackers.lineAdapter.getCount());
        String row = trackers.lineAdapter.getItem(0);
        assertTrue(row, row.startsWith("Blue Dream 3.5g (product)\nno change yet · 2 prices · counted "));
        assertTrue(trackers.statusText.getText().toString().startsWith("Tap a tracker to open it"));

        tap(trackers, "Count them again");
        // The recount finishes later than the tap returns, so the test polls until the row shows
        // the change since the baseline.
        waitFor(() -> trackers.lineAdapter.getItem(0).contains("\ntypical price +0.0% since its baseline · 2 prices"), "the count");

        tapRow(trackers, trackers.lineAdapter, 0, false);
        Intent opened = shadowOf(trackers).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), opened.getComponent().getClassName());
        // The intent from the row is used to build the tracker screen, so the id it carries is the
        // one the list passed.
        TrackerActivity one = open(TrackerActivity.class, opened);
        assertTrue(one.statusText.getText().toString(),
            one.statusText.getText().toString().startsWith("Blue Dream 3.5g: A product, tracked since "));
        assertEquals(5, one.lineAdapter.getCount());
        assertTrue(one.lineAdapter.getItem(1), one.lineAdapter.getItem(1).startsWith("Flower: typical $6.57/g, +0.0% (was $6.57)"));
        assertTrue(one.lineAdapter.getItem(1), one.lineAdapter.getItem(1).contains("\n2 listed, 1 in stock, "));
        // The store lines are matched against either store, because their order is not fixed by
        // the test.
        assertTrue(one.lineAdapter.getItem(3), one.lineAdapter.getItem(3).matches("(Rose City Leaf, Portland|Willamette Wellness, Eugene): \\+0\\.0% · 1 prices"));
        // A store line lists its items in whole dollars.
        tapRow(one, one.lineAdapter, 3, false);
        String item = shadowOf(latestDialog()).getItems()[0].toString();
        // The dialog items show prices in whole dollars, as the \$\d+ pattern requires.
        assertTrue(item, item.matches("Blue Dream 3\\.5g \\(.*\\) at .*: \\$\\d+/g, was \\$\\d+, \\+0\\.0%"));
        // Two counts on one day make one point a day: too few for the chart yet.
        assertEquals(1, one.chartView.getPoints().size());
        assertEquals(View.GONE, one.chartView.getVisibility());

        // The true flag makes this a long tap, which asks to remove the tracker instead of opening
        // it.
        tapRow(trackers, trackers.lineAdapter, 0, true);
        click(waitForDialog("Remove "), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, trackers.lineAdapter.getCount());
        assertTrue(trackers.statusText.getText().toString().startsWith("No price trackers yet."));
    }

    @Test
    public void unknownTrackerKeepsItsScreenAndSaysWhy() {
        startWithState();
        // For id 99 the screen stays open, shows the reason and lists nothing.
        TrackerActivity none = open(TrackerActivity.class, new Intent().putExtra("id", 99));
        assertEquals("No such tracker", none.statusText.getText().toString());
        assertEquals(0, none.lineAdapter.getCount());
    }
}
