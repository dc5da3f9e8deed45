/*
 * Checks the store page's text, its favourite toggle and the intents behind Call, Website and
 * Navigate, for a store reached from a search card at a fixed local hour. A second test opens an
 * id that no store has.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** The store page: open state and hours, deals, price sources, favourite, call/web/directions. */
public class StoreTest extends AppTestBase {
    @Test
    public void storePageShowsHoursDealsSourcesAndActions() {
        startWithState();
        // At noon, local time, inside the pack's 08:00-22:00.
        StoreActivity store = atLocalHour(12, () -> openFromCard("blue dream", "Store page: Rose City Leaf", StoreActivity.class));
        String screen = screenText(store);
        assertTrue(screen, screen.contains("Rose City Leaf\nOpen now \u00b7 today 08:00-22:00\n"));
        assertTrue(screen, screen.contains("Edibles: All edibles"));
        assertTrue(screen, screen.contains("Where the prices come from"));
        assertTrue(screen, screen.contains("\nMenu: 1 of 2 prices changed in 30 days\n"));
        assertTrue(screen, screen.contains("Recent changes\n• Hours: Open until 22:00 every day\n"));

        tap(store, "\u2606 Add to favorites");
        assertTrue(screenText(store).contains("\u2605 Favorite (tap to remove)"));
        tap(store, "\u2605 Favorite (tap to remove)");
        assertTrue(screenText(store).contains("\u2606 Add to favorites"));

        tap(store, "Call");
        // getNextStartedActivity takes each started intent off the queue, so every check sees the
        // intent from the tap just before it.
        assertEquals("tel:503-555-0201", shadowOf(store).getNextStartedActivity().getDataString());
        tap(store, "Website");
        assertEquals("https://rosecity.example/", shadowOf(store).getNextStartedActivity().getDataString());
        tap(store, "Navigate");
        assertTrue(shadowOf(store).getNextStartedActivity().getDataString().startsWith("geo:45.5231,-122.6765"));
    }

    @Test
    public void anUnknownStoreShowsTheError() {
        startWithState();
        // Built directly with store 999, the page shows the error and leaves out the price sources
        // section.
        StoreActivity store = org.robolectric.Robolectric.buildActivity(StoreActivity.class,
            new android.content.Intent(main, StoreActivity.class).putExtra("store", 999)).setup().get();
        String screen = screenText(store);
        assertTrue(screen, screen.contains("No store 999") && !screen.contains("Where the prices come from"));
    }
}
