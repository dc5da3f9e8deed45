package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import app.ui.OfferRow;

import org.junit.Test;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;

/** Search with suggestions while typing, filters, sort and types; results as cards and map dots. */
public class SearchTest extends AppTestBase {
    private List<String> cards() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < main.cardsBox.getChildCount(); i++) texts.add(((TextView) main.cardsBox.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void searchShowsSuggestionsCardsAndStoreDots() {
        startWithState();
        main.words.requestFocus();
        main.words.setText("huck");
        later(200);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Huckleberry Chews 50mg", popup.getListView().getAdapter().getItem(0));

        search("");
        // Around Portland (25 miles): the two Rose City Leaf offers, not the Eugene store's.
        assertEquals(2, cards().size());
        assertTrue(cards().toString(), cards().get(0).contains("at Rose City Leaf, Portland"));
        assertTrue(main.status.getText().toString(), main.status.getText().toString().startsWith("2 offers at 1 store"));
        List<Feature> dots = ((GeoJsonSource) main.mapLibreMap.getStyle().getSourceAs("stores")).getFeatureCollection().features();
        assertEquals(1, dots.size());
        assertEquals("Rose City Leaf", dots.get(0).getStringProperty("name"));

        // Edibles alone: the sort menu offers the price per 100mg THC. Within 1500 miles Colorado's
        // gummies (100 mg) come before the chews (50 mg), after the sponsor's offer on top, and the
        // tincture, with no THC amount, comes last.
        tap(main, "All types");
        AlertDialog types = waitForDialog("Product types");
        pickItem(types, "Edibles");
        click(types, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> cards().size() == 1, "edibles");
        tap(main, "Sort: Best match");
        PopupMenu sorts = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no per-100mg sort", sorts.getMenu().findItem(5));
        shadowOf(sorts).getOnMenuItemClickListener().onMenuItemClick(sorts.getMenu().findItem(5));
        importPack("CO");
        main.milesField.setText("1500");
        search("");
        assertEquals(cards().toString(), 4, cards().size());
        assertTrue(cards().toString(), cards().get(1).startsWith("Mango Gummies 100mg\n$16.50"));
        assertTrue(cards().toString(), cards().get(2).startsWith("Huckleberry Chews 50mg\n$12.00"));
        assertTrue(cards().toString(), cards().get(3).startsWith("CBD Tincture 30ml"));
        main.milesField.setText("25");

        // A discount saved in Settings (10% off everywhere) counts in the price a card shows.
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        tap(settings, "Add a discount");
        AlertDialog discount = waitForDialog("A discount");
        ((EditText) ((ViewGroup) shadowOf(discount).getView()).getChildAt(0)).setText("10");
        click(discount, AlertDialog.BUTTON_POSITIVE);
        tap(settings, "Save settings");
        search("");
        assertTrue(cards().toString(), cards().get(0).startsWith("Huckleberry Chews 50mg\n$10.80 at Rose City Leaf"));
        // So does a deal the user qualifies for (the store's 20% for medical card holders).
        settings.discountBoxes.get(5).setChecked(true);
        tap(settings, "Save settings");
        search("");
        assertTrue(cards().toString(), cards().get(0).startsWith("Huckleberry Chews 50mg\n$8.64 at Rose City Leaf"));
    }

    @Test
    public void sortFiltersAndTypesNarrowTheResults() {
        startWithState();
        main.milesField.setText("200");
        search("");
        assertEquals(cards().toString(), 4, cards().size());

        // Sort by price: cheapest first.
        tap(main, "Sort: Best match");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        waitFor(() -> "Sort: Price".equals(main.sortButton.getText().toString()) && cards().size() == 4, "sorted results");
        assertTrue(cards().toString(), cards().get(0).startsWith("Huckleberry Chews 50mg\n$12.00"));
        assertTrue(cards().toString(), cards().get(3).startsWith("CBD Tincture 30ml\n$39.00"));

        // Max price in the filter panel.
        tap(main, "Filters");
        field(main, "Max price").setText("23");
        tap(main, "Apply");
        waitFor(() -> !main.status.getText().toString().startsWith("Searching"), "filtered results");
        assertEquals("Filters (1)", main.filtersButton.getText().toString());
        assertEquals(cards().toString(), 2, cards().size());

        // A size typed in grams: the 3.5 g Blue Dream alone.
        main.size.setText("3.5");
        search("");
        assertEquals(cards().toString(), 1, cards().size());
        main.size.setText("");

        // One product type, then its size chip (3.5 g goes as 3.5, not 3).
        tap(main, "All types");
        AlertDialog types = waitForDialog("Product types");
        pickItem(types, "Flower");
        click(types, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> cards().size() == 1, "one type");
        assertTrue(cards().get(0).startsWith("Blue Dream 3.5g"));
        assertEquals("Flower", main.typeButton.getText().toString());
        tap(main, "Filters (1)");
        tap(main, "3.5 g");
        tap(main, "Apply");
        assertEquals(cards().toString(), 1, cards().size());

        // "Open now" at three in the night, local time: every store is closed.
        atLocalHour(3, () -> {
            tap(main, "Open now: off");
            waitFor(() -> cards().isEmpty(), "every store closed");
            return null;
        });
    }

    @Test
    public void wordsThatMatchNothingClearTheCards() {
        startWithState();
        search("blue dream");
        assertEquals(1, cards().size());
        search("qqqq");
        assertEquals(0, cards().size());
        assertTrue(main.status.getText().toString().startsWith("0 offers"));
    }

    @Test
    public void findMovesTheMapToAPlaceOrAState() {
        startWithState();
        main.where.setText("97401");
        tap(main, "Find");
        assertEquals(44.05, main.mapLibreMap.getCameraPosition().target.getLatitude(), 0.01);
        search("");
        assertTrue(cards().toString(), cards().get(0).contains("at Willamette Wellness, Eugene"));
        // A state's name finds the state, not its city whose name starts alike.
        main.where.setText("Colorado");
        tap(main, "Find");
        assertEquals(-105.55, main.mapLibreMap.getCameraPosition().target.getLongitude(), 0.01);
        main.where.setText("Atlantis");
        tap(main, "Find");
        assertStatus(main, "No place found");
    }

    /** A row's text fields may be null; it still hashes, as it compares. */
    @Test
    public void aRowWithoutTextCanBeAKey() {
        Supplier<OfferRow> row = () -> new OfferRow(null, null, null, null, 3.5, null, 12, 12, 3.4,
                1, null, 1, 1, 2001L, 0, 1, 12, 12, Double.NaN, Double.NaN, null, Double.NaN, null, 0L, null, null, Double.NaN, null, Double.NaN, Double.NaN, Double.NaN);
        assertTrue(new HashSet<>(List.of(row.get())).contains(row.get()));
    }
}
