/* Stand-in for the MapLibre renderer (stubs/maplibre): told once the map object exists. */
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
