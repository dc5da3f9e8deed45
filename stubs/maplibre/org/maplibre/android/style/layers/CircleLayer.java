/* Stand-in for the MapLibre renderer (stubs/maplibre): a circle layer, kept as state only. */
package org.maplibre.android.style.layers;

public class CircleLayer extends Layer {
    public CircleLayer() {
    }

    public CircleLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
