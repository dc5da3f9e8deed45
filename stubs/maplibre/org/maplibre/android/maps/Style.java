/*
 * Stand-in for the MapLibre renderer (stubs/maplibre): a loaded style as its sources and layers by
 * id. A JSON style contributes its own source and layer ids; a style address is only recorded.
 */
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

/**
 * Takes its sources and layers only from a JSON style's ids; a URI is kept but never loaded, so
 * such a style starts empty and getJson gives null.
 */
public final class Style {
    private final Builder builder;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();

    Style(Builder builder) {
        this.builder = builder;
        if (builder.json == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(builder.json);
            JSONObject styleSources = json.optJSONObject("sources");
            if (styleSources != null) {
                for (Iterator<String> ids = styleSources.keys(); ids.hasNext();) {
                    addSource(new Source(ids.next()) {});
                }
            }
            JSONArray styleLayers = json.optJSONArray("layers");
            for (int i = 0; styleLayers != null && i < styleLayers.length(); i++) {
                JSONObject layer = styleLayers.getJSONObject(i);
                Layer added = new Layer() {};
                added.initialize(layer.getString("id"), layer.optString("source", null));
                addLayer(added);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad style JSON: " + e.getMessage(), e);
        }
    }

    public String getJson() {
        return builder.json;
    }

    public String getUri() {
        return builder.uri;
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // MapLibre throws CannotAddSourceException for a repeated id; this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    public void addLayer(Layer layer) {
        if (layers.containsKey(layer.getId())) {
            // MapLibre throws CannotAddLayerException for a repeated id; this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.put(layer.getId(), layer);
    }

    public Layer getLayer(String id) {
        return layers.get(id);
    }

    /** The layers from bottom to top. */
    public List<Layer> getLayers() {
        return new ArrayList<>(layers.values());
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static final class Builder {
        private String json;
        private String uri;

        public Builder fromJson(String json) {
            this.json = json;
            return this;
        }

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getJson() {
            return json;
        }

        public String getUri() {
            return uri;
        }
    }
}
