/* Stand-in for the MapLibre renderer (stubs/maplibre): keeps the features last set on it. */
package org.maplibre.android.style.sources;

import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private FeatureCollection features = FeatureCollection.fromFeatures(new Feature[0]);

    public GeoJsonSource() {
    }

    public GeoJsonSource(String id) {
        super(id);
    }

    /** Names the source; the options are not used by the stand-in. */
    public void initialize(String id, Object options) {
        this.id = id;
    }

    public void setGeoJson(FeatureCollection collection) {
        checkThread();
        this.features = collection;
    }

    public void setGeoJson(Feature feature) {
        setGeoJson(FeatureCollection.fromFeature(feature));
    }

    public void setGeoJson(String json) {
        setGeoJson(FeatureCollection.fromJson(json));
    }

    public FeatureCollection getFeatureCollection() {
        return features;
    }
}
