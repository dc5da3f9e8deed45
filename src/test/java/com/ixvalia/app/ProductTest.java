/*
 * Exercises the product page and the menu on a search result card. The first test opens a product
 * from a card and checks its details, offers per store, adding the cheapest to the trip, and
 * tracking. The second widens the distance and compares two stores. It then hides a wrong price
 * and brings it back from Settings. Finally it imports a second state pack so the product page can
 * list a possible duplicate.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

/** The product page from a result card: details, offers per store, history, cart, tracking. */
public class ProductTest extends AppTestBase {
    @Test
    public void productPageShowsOffersAndHistoryAddsToCartAndTracks() {
        startWithState();
        ProductActivity product = openFromCard("blue dream", "Product page", ProductActivity.class);
        String screen = screenText(product);
        assertTrue(screen, screen.contains("Blue Dream 3.5g\n"));
        assertTrue(screen, screen.contains("Cascade Growers"));
        assertEquals("2 prices at 2 stores. Tap one to add it to the trip.", product.status.getText().toString());
        // The first row is the $22.00 offer, shown with its earlier $25.00.
        assertTrue(rows(product), rows(product).startsWith("Blue Dream 3.5g  $22.00 was $25.00"));
        assertTrue(rows(product), rows(product).contains("Rose City Leaf, Portland · 0.2 mi\n") && rows(product).contains("Willamette Wellness, Eugene"));
        assertTrue(screen, screen.contains("Price history here: "));

        tap(product, "Add the cheapest");
        // Of the two offers, Rose City Leaf's $22.00 is the lower one, so that is the one added.
        assertEquals("Added to the trip: Blue Dream 3.5g at Rose City Leaf", product.status.getText().toString());

        tap(product, "Track this product");
        click(waitForDialog("Track this product"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Tracking Blue Dream 3.5g", product.status.getText().toString());
    }

    @Test
    public void compareStoresHidePriceResetAndDuplicates() {
        startWithState();
        // Compare, from a result card's menu: products priced at both stores, line by line.
        main.milesField.setText("400");
        // Searched after widening the distance to 400 miles, so both stores are in reach for the
        // compare.
        search("blue dream");
        main.cardsBox.getChildAt(0).performClick();
        settle();
        pickItem(latestDialog(), "Compare Rose City Leaf with another store");
        pickItem(waitForDialog("Compare Rose City Leaf with"), "Willamette Wellness");
        AlertDialog compared = waitForDialog("Rose City Leaf and Willamette Wellness");
        // Worked case: one product is priced at both stores, $22.00 against $24.00. That makes
        // Rose City Leaf cheaper on 1 and leaves the other counts at 0. The dialog's Close text is
        // stripped before comparing.
        assertEquals("1 products at both. Rose City Leaf is cheaper on 1, Willamette Wellness on 0, the same on 0."
                + " Biggest differences first.\n\nblue dream 3 5g: Rose City Leaf $22.00 \u00b7 Willamette Wellness $24.00\n",
                screenText(shadowOf(compared).getView()).replace("Close\n", ""));
        click(compared, AlertDialog.BUTTON_POSITIVE);

        // "This price is wrong: hide it" drops that store's offer alone from the rerun search until Settings resets it.
        int shown = main.cards.size();
        // shown was taken from the full result list, so the hide can be measured as exactly one
        // card fewer.
        main.cardsBox.getChildAt(0).performClick();
        settle();
        pickItem(latestDialog(), "This price is wrong: hide it");
        // Hiding reruns the search, so the test waits until the status no longer starts with
        // Searching.
        waitFor(() -> !main.status.getText().toString().startsWith("Searching"), "the rerun search");
        assertEquals(main.cards.toString(), shown - 1, main.cards.size());
        // With Rose City Leaf's offer hidden, Willamette Wellness's card comes first.
        assertEquals("Willamette Wellness", ((app.ui.OfferRow) main.cards.get(0)).store);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // The button label counts the hidden prices; tapping it brings that count from 1 to 0.
        tap(settings, "Show the prices I hid again (1)");
        assertTrue(screenText(settings).contains("Show the prices I hid again (0)"));
        search("blue dream");
        // After the reset, the rerun search shows the hidden card again.
        assertEquals(shown, main.cards.size());

        // With Washington on the phone too, the product page lists its Blue Dream as a possible duplicate.
        menu("Import a state pack");
        // Feeds the Washington pack from the test resources through the file picker.
        pickFile(main, "WA.json", getClass().getResourceAsStream("/server/packs/WA.json"));
        waitFor(() -> main.status.getText().toString().startsWith("2 states on the phone"), "the imported pack");
        ProductActivity product = openFromCard("blue dream", "Product page", ProductActivity.class);
        // Puget Farms' Blue Dream in Washington is listed under the possible duplicates.
        assertTrue(screenText(product), screenText(product).contains("Might be the same product:\n· Puget Farms (Flower): Washington, 2 items\n"));
    }
}
