/* Stand-in for the MapLibre renderer (stubs/maplibre): a line layer, kept as state only. */
package org.maplibre.android.style.layers;

public class LineLayer extends Layer {
    public LineLayer() {
    }

    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
