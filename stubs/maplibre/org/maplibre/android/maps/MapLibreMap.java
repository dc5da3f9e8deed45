/*
 * Stand-in for the MapLibre renderer (stubs/maplibre): keeps the camera, the style and the click
 * listeners. Camera updates apply at once (no animation); click() plays a tap at a point.
 */
package org.maplibre.android.maps;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

public final class MapLibreMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 0.0, 0.0, 0.0, null);
    private Style style;

    MapLibreMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.getCameraPosition(this);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The viewport in pixels; 512 on a side while the view has not been laid out. */
    public float getWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 512;
    }

    public float getHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 512;
    }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        style = new Style(builder);
        if (callback != null) {
            callback.onStyleLoaded(style);
        }
    }

    public Style getStyle() {
        return style;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The point features of the named circle layers (all circle layers when none are named) whose
     * dot, of the layer's circle-radius (7 when unset), covers the screen point; top layer first.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) {
            return found;
        }
        List<Layer> layers = style.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            boolean named = layerIds.length == 0 || Arrays.asList(layerIds).contains(layer.getId());
            if (!(layer instanceof CircleLayer) || !named || !(style.getSource(layer.getSourceId()) instanceof GeoJsonSource)) {
                continue;
            }
            PropertyValue<?> radius = layer.getProperty("circle-radius");
            double reach = radius != null && radius.value instanceof Number ? ((Number) radius.value).doubleValue() : 7;
            GeoJsonSource source = (GeoJsonSource) style.getSource(layer.getSourceId());
            for (Feature feature : source.getFeatureCollection().features()) {
                if (feature.geometry() instanceof Point) {
                    Point at = (Point) feature.geometry();
                    PointF screen = projection.toScreenLocation(new LatLng(at.latitude(), at.longitude()));
                    if (Math.hypot(screen.x - point.x, screen.y - point.y) <= reach) {
                        found.add(feature);
                    }
                }
            }
        }
        return found;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    /** A tap at the point: listeners are asked in order until one handles it. */
    public boolean click(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }
}
