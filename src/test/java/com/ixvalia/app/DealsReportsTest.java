/*
 * Checks the Deals and Reports screens against the stub data. On the Deals side it covers the list
 * near home with its status line, directions from a deal, and the text filter. On the Reports side
 * it covers the home state's list, which rows open a store or product page, the all-states switch,
 * and the link to the trackers screen.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The Deals and Reports screens. */
public class DealsReportsTest extends AppTestBase {
    @Test
    public void dealsNearHomeFilterAndDirections() {
        startWithState();
        DealsActivity deals = open(DealsActivity.class, new Intent());
        // Deals load in the background, so the test waits until the one deal is in the adapter
        // before reading it.
        waitFor(() -> deals.lineAdapter.getCount() == 1, "the deals");
        // Compared only up to "until ", so whatever follows on the line is left unchecked.
        assertTrue(deals.lineAdapter.getItem(0), deals.lineAdapter.getItem(0)
            .startsWith("All edibles (Edibles): 2 for $20\nRose City Leaf, Portland · 0.2 mi · everyone · Fridays · until "));
        assertEquals("1 deal. Tap one for directions to its store.", deals.statusText.getText().toString());

        // Tapping the row asks which map app to use before the directions intent goes out.
        tapRow(deals, deals.lineAdapter, 0, false);
        pickItem(waitForDialog("Open trips in"), "Google Maps");
        Intent directions = shadowOf(deals).getNextStartedActivity();
        assertTrue(directions.getDataString(), directions.getDataString().endsWith("destination=45.5231,-122.6765"));

        // No deal matches vape, so the list empties and the status switches to its empty text.
        deals.searchField.setText("vape");
        waitFor(() -> deals.lineAdapter.getCount() == 0, "no vape deals");
        assertTrue(deals.statusText.getText().toString().startsWith("No deals here yet."));
        // Upper case still finds the Edibles deal, so the filter ignores case.
        deals.searchField.setText("EDIBLES");
        waitFor(() -> deals.lineAdapter.getCount() == 1, "the edibles deal again");
    }

    @Test
    public void reportsOfHomeStateOpenTheirStoreAndProduct() {
        startWithState();
        ReportsActivity reports = open(ReportsActivity.class, new Intent());
        assertEquals("1 notices and 1 price reports for OR.", reports.statusText.getText().toString());
        assertEquals("# Store notices", reports.lineAdapter.getItem(0));
        assertEquals("Willamette Wellness, Eugene\nDelivery paused during road works", reports.lineAdapter.getItem(1));
        assertEquals("# Price reports", reports.lineAdapter.getItem(2));
        assertTrue(reports.lineAdapter.getItem(3), reports.lineAdapter.getItem(3)
            .startsWith("CBD Tincture 30ml: $39.00\nat Willamette Wellness, reported "));

        // Row 0 is a section heading and starts nothing.
        tapRow(reports, reports.lineAdapter, 0, false);
        assertNull(shadowOf(reports).getNextStartedActivity());
        tapRow(reports, reports.lineAdapter, 1, false);
        Intent store = shadowOf(reports).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The notice row passes store 202 to the store page.
        assertEquals(202, store.getIntExtra("store", -1));
        tapRow(reports, reports.lineAdapter, 3, false);
        // Row 3, the price report, opens product 2003.
        assertEquals(2003L, shadowOf(reports).getNextStartedActivity().getLongExtra("item", 0));

        tap(reports, "All states");
        // The counts stay the same here; only the status wording changes from OR to every state.
        assertEquals("1 notices and 1 price reports for every state on the phone.", reports.statusText.getText().toString());
        tap(reports, "Price trackers");
        assertEquals(TrackersActivity.class.getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
    }
}
