package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvalia.stubs.StubServer;

import java.util.List;

import org.junit.Test;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

/** State outlines, store dots, pin and shape, and taps on stores and on other states. */
public class MapTest extends AppTestBase {
    List<Feature> features(String source) {
        Style style = main.mapLibreMap.getStyle();
        return ((GeoJsonSource) style.getSourceAs(source)).getFeatureCollection().features();
    }

    void tapMap(double lat, double lon) {
        main.mapLibreMap.click(new LatLng(lat, lon));
        settle();
    }

    @Test
    public void layersStoresShapesAndTaps() {
        startWithState();
        waitFor(() -> main.mapLibreMap != null && main.mapLibreMap.getStyle() != null, "the map");
        waitFor(() -> features("state").size() == 1, "the outline of the state on the phone");
        assertEquals("Oregon", features("state").get(0).getStringProperty("name"));

        tap(main, "Pin");
        assertStatus(main, "Tap the map to drop the pin");
        tapMap(45.50, -122.70);
        assertEquals(1, features("handles").size());
        // The dropped pin checks in at its point.
        assertTrue(StubServer.checkins.toString(), StubServer.checkins.get(StubServer.checkins.size() - 1).contains("\"pins\":[{\"lat\":45.5000,\"lon\":-122.7000}]"));
        tap(main, "Shape");
        tapMap(45.60, -122.80);
        tapMap(45.60, -122.50);
        assertEquals(1, features("stroke").size());
        tapMap(45.40, -122.60);
        assertEquals(0, features("stroke").size());
        assertEquals(1, features("area").size());
        assertEquals(4, features("handles").size()); // three corners and the pin
        tap(main, "Undo");
        assertEquals(0, features("area").size());
        assertEquals(1, features("stroke").size());
        tap(main, "Redo");
        assertEquals(1, features("area").size());
        tap(main, "Clear");
        assertEquals(0, features("area").size());
        assertEquals(0, features("handles").size());

        // A tap in Seattle, whose state isn't on the phone, offers it.
        tapMap(47.61, -122.33);
        AlertDialog offer = waitForDialog("Download Washington?");
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("That spot is in Washington, which isn't on the phone yet."));
        click(offer, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> features("state").size() == 2, "both outlines");

        // Store dots come with search results; a tap on one opens its menu.
        main.words.setText("Blue Dream");
        tap(main, "Search");
        waitFor(() -> !features("stores").isEmpty(), "store dots");
        Feature dot = features("stores").get(0);
        assertEquals(1, features("stores").size());
        assertEquals("Rose City Leaf", dot.getStringProperty("name"));
        Point at = (Point) dot.geometry();
        tapMap(at.latitude(), at.longitude());
        pickItem(waitForDialog("Rose City Leaf"), "Store page");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(201, store.getIntExtra("store", -1));

        // After a search, a tap elsewhere searches around that spot with the same words.
        tapMap(47.62, -122.35);
        assertEquals(1, main.cardsBox.getChildCount());
        assertTrue(((TextView) main.cardsBox.getChildAt(0)).getText().toString().startsWith("Blue Dream 3.5g\n$27.00 at Emerald Sound"));

        // "+" zooms in, "\u2212" out.
        double zoom = main.mapLibreMap.getCameraPosition().zoom;
        tap(main, "+");
        assertEquals(zoom + 1, main.mapLibreMap.getCameraPosition().zoom, 0.001);
        tap(main, "\u2212");
        assertEquals(zoom, main.mapLibreMap.getCameraPosition().zoom, 0.001);

        // The state chooser lists codes and names; choosing a state moves the map to it.
        SpinnerAdapter states = main.stateMenu.getAdapter();
        assertEquals("OR  Oregon", states.getItem(0));
        assertEquals("WA  Washington", states.getItem(1));
        assertEquals(0, main.stateMenu.getSelectedItemPosition());
        main.stateMenu.setSelection(1);
        settle();
        assertEquals(47.27, main.mapLibreMap.getCameraPosition().target.getLatitude(), 0.01);
        assertEquals(1, main.stateMenu.getSelectedItemPosition());
        // Started again, it shows the state under the map (home, Oregon).
        launch();
        assertEquals(0, main.stateMenu.getSelectedItemPosition());
    }
}
