package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

/** Job 5: the cart by store, the planned visit order, directions, and finishing the trip. */
public class CartTripTest extends AppTestBase {
    private String plan(CartActivity cart) {
        return cart.planText.getText().toString();
    }

    @Test
    public void cartPlansTheVisitsOpensDirectionsAndFinishesTheTrip() {
        startWithState();
        CartActivity cart = fillCart();
        String status = cart.statusView.getText().toString();
        assertTrue(status, status.startsWith("2 items at 2 stores: $"));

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

        tap(cart, "Finish trip");
        click(waitForDialog("Finish trip and save the bill?"), AlertDialog.BUTTON_POSITIVE);
        TripsActivity trips = openNext(cart, TripsActivity.class);
        assertTrue(screenText(trips), screenText(trips).contains("Blue Dream 3.5g"));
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
