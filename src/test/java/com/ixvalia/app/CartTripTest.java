package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** The cart by store, the planned visit order, directions, and finishing the trip. */
public class CartTripTest extends AppTestBase {
    private String plan(CartActivity cart) {
        return cart.planText.getText().toString();
    }

    @Test
    public void cartPlansTheVisitsOpensDirectionsAndFinishesTheTrip() {
        startWithState();
        tap(open(ProductActivity.class, new Intent().putExtra("item", 2002L)), "Add the cheapest");
        CartActivity cart = fillCart();
        String status = cart.statusView.getText().toString();
        assertTrue(status, status.startsWith("3 items at 2 stores: $"));

        // From home in Portland: the Portland store first, then Eugene.
        tap(cart, "Plan route");
        waitFor(() -> !plan(cart).startsWith("Planning"), "the plan");
        int portland = plan(cart).indexOf("1. Rose City Leaf, Portland");
        assertTrue(plan(cart), portland > 0 && plan(cart).indexOf("2. Willamette Wellness, Eugene") > portland);

        // The map app is asked for once, then used and shown in Settings.
        tap(cart, "Whole trip");
        pickItem(waitForDialog("Open trips in"), "Google Maps");
        Intent directions = shadowOf(cart).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString(), directions.getDataString().contains("destination=44.049"));
        tap(cart, "Next stop");
        assertTrue(shadowOf(cart).getNextStartedActivity().getDataString().contains("destination=45.52"));
        assertEquals("Directions open in Google Maps", open(SettingsActivity.class, new Intent()).navText.getText().toString());
        // The shared route starts at home, the Portland store its one waypoint.
        tap(cart, "Share route");
        String shared = shadowOf(cart).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("&origin=45.5201") && shared.endsWith("&waypoints=45.5231,-122.6765"));

        // Paid at Rose City Leaf: weighed against that store's bill ($34.00 + 17% tax), then spread over its items by price.
        tapRow(cart, "Rose City Leaf");
        AlertDialog paid = waitForDialog("Paid at");
        ((EditText) shadowOf(paid).getView()).setText("35");
        click(paid, AlertDialog.BUTTON_POSITIVE);
        assertTrue(cart.statusView.getText().toString(), cart.statusView.getText().toString().contains("\nPaid $35.00, $4.78 less than planned\n"));

        tap(cart, "Finish trip");
        click(waitForDialog("Finish trip and save the bill?"), AlertDialog.BUTTON_POSITIVE);
        TripsActivity trips = openNext(cart, TripsActivity.class);
        assertTrue(screenText(trips), screenText(trips).contains("Blue Dream 3.5g"));
        assertTrue(rows(trips), rows(trips).contains("paid $22.65") && rows(trips).contains("paid $12.35"));
        assertEquals("The cart is empty. Add items from a search or a product page.", cart.statusView.getText().toString());
    }

    @Test
    public void changingTheCartAsksToPlanAgain() {
        startWithState();
        CartActivity cart = fillCart();
        tap(cart, "Plan route");
        waitFor(() -> !plan(cart).startsWith("Planning"), "the plan");
        // Holding the Eugene item (the last row) takes it out; the plan no longer fits the cart.
        android.widget.ListView list = list(cart);
        int last = list.getAdapter().getCount() - 1;
        assertTrue(rows(cart), String.valueOf(list.getAdapter().getItem(last - 1)).startsWith("Willamette Wellness"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, last, last);
        settle();
        assertEquals("The cart changed: plan the route again.", plan(cart));
    }
}
