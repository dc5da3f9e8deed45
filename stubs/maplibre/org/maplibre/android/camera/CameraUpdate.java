/* Stand-in for the MapLibre renderer (stubs/maplibre): a camera change worked out against the map's current camera. */
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap map);
}
