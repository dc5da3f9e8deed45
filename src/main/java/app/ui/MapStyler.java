/*
 * Prepares a freshly loaded MapLibre style for the main screen by registering five empty GeoJSON
 * sources and six layers that draw from them. It then has MainActivity push its current state
 * boundaries, map features and store markers. Sources are added before the layers that name them.
 * Layers are added in the order listed, so later ones draw on top of earlier ones.
 */
package app.ui;

import android.graphics.Color;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.ui.support.ColorKt;

import com.ixvalia.app.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.FeatureCollection;

/** Adds the app's empty sources and their layers to a loaded map style, then redraws. */
public final class MapStyler implements Style.OnStyleLoaded {
    public final MainActivity host;

    public MapStyler(MainActivity mainActivity) {
        this.host = mainActivity;
    }

    @Override
    public final void onStyleLoaded(Style style) {
        List dealKinds = MainActivity.dealKinds;
        Intrinsics.checkNotNullParameter(style, "style");
        // Each id here is the source name that a layer below refers to; each source starts with an
        // empty FeatureCollection and is filled by the activity later.
        for (String str : (List<String>) CollectionsKt.listOf(new String[]{"area", "stroke", "stores", "handles", "state"})) {
            GeoJsonSource geoJsonSource = new GeoJsonSource();
            geoJsonSource.checkThread();
            geoJsonSource.initialize(str, null);
            geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList()));
            style.addSource(geoJsonSource);
        }
        // The state outline is added first, so it sits beneath every other layer.
        Layer lineLayer = new LineLayer("state-line", "state");
        lineLayer.setProperties(new PropertyValue("line-color", ColorKt.toColorString(Color.rgb(58, 63, 69))), new PropertyValue("line-width", Float.valueOf(2.5f)));
        style.addLayer(lineLayer);
        FillLayer fillLayer = new FillLayer();
        fillLayer.initialize("area-fill", "area");
        // An opacity of 0.12 keeps the area fill faint beneath its 2-pixel outline, which is drawn
        // next.
        fillLayer.setProperties(new PropertyValue("fill-color", ColorKt.toColorString(Color.rgb(47, 125, 79))), new PropertyValue("fill-opacity", Float.valueOf(0.12f)));
        style.addLayer(fillLayer);
        Layer lineLayer2 = new LineLayer("area-line", "area");
        lineLayer2.setProperties(new PropertyValue("line-color", ColorKt.toColorString(Color.rgb(47, 125, 79))), new PropertyValue("line-width", Float.valueOf(2.0f)));
        style.addLayer(lineLayer2);
        Layer lineLayer3 = new LineLayer("stroke-line", "stroke");
        lineLayer3.setProperties(new PropertyValue("line-color", ColorKt.toColorString(Color.rgb(124, 58, 237))), new PropertyValue("line-width", Float.valueOf(3.0f)));
        style.addLayer(lineLayer3);
        Layer circleLayer = new CircleLayer("stores-dot", "stores");
        // Each store dot takes its colour and opacity from its own feature's "color" and "opacity"
        // properties, with to-color turning the property into a colour. The stroke is white with
        // the same opacity.
        circleLayer.setProperties(new PropertyValue("circle-radius", Float.valueOf(7.0f)), new PropertyValue("circle-color", new Expression("to-color", Expression.get("color"))), new PropertyValue("circle-opacity", Expression.get("opacity")), new PropertyValue("circle-stroke-opacity", Expression.get("opacity")), new PropertyValue("circle-stroke-color", ColorKt.toColorString(-1)), new PropertyValue("circle-stroke-width", Float.valueOf(1.5f)));
        style.addLayer(circleLayer);
        Layer circleLayer2 = new CircleLayer("handles-dot", "handles");
        // Handles are white dots with a green ring and are added last, so they draw above the
        // store dots.
        circleLayer2.setProperties(new PropertyValue("circle-radius", Float.valueOf(6.0f)), new PropertyValue("circle-color", ColorKt.toColorString(-1)), new PropertyValue("circle-stroke-color", ColorKt.toColorString(Color.rgb(47, 125, 79))), new PropertyValue("circle-stroke-width", Float.valueOf(2.0f)));
        style.addLayer(circleLayer2);
        MainActivity mainActivity = this.host;
        // The new sources start empty, so any data the activity already has is pushed again to
        // become visible.
        mainActivity.drawStateBoundaries();
        mainActivity.updateMapFeatures();
        // Markers are redrawn only when there are store results; with none, the stores source
        // stays empty.
        if (!((Collection) mainActivity.storeResults).isEmpty()) {
            mainActivity.updateStoreMarkers((List) mainActivity.storeResults);
        }
    }
}
