package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/** Job 3: the product page from a result card: details, offers per store, history, cart, tracking. */
public class ProductTest extends AppTestBase {
    @Test
    public void productPageShowsOffersAndHistoryAddsToCartAndTracks() {
        startWithState();
        ProductActivity product = openFromCard("blue dream", "Product page", ProductActivity.class);
        String screen = screenText(product);
        assertTrue(screen, screen.contains("Blue Dream 3.5g\n"));
        assertTrue(screen, screen.contains("Cascade Growers"));
        assertEquals("2 prices at 2 stores. Tap one to add it to the trip.", product.status.getText().toString());
        assertTrue(rows(product), rows(product).startsWith("Blue Dream 3.5g  $22.00 was $25.00"));
        assertTrue(rows(product), rows(product).contains("Willamette Wellness, Eugene"));
        assertTrue(screen, screen.contains("Price history here: "));

        tap(product, "Add the cheapest");
        assertEquals("Added to the trip: Blue Dream 3.5g at Rose City Leaf", product.status.getText().toString());

        tap(product, "Track this product");
        click(waitForDialog("Track this product"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Tracking Blue Dream 3.5g", product.status.getText().toString());
    }
}
