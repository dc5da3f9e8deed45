/* Stand-in for the MapLibre renderer (stubs/maplibre): a fill layer, kept as state only. */
package org.maplibre.android.style.layers;

public class FillLayer extends Layer {
    public FillLayer() {
    }

    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
