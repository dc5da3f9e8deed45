/*
 * Holds a main activity and a map object in final fields so both can be passed as one value.
 */
package app.ui;

import com.ixvalia.app.MainActivity;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Pairs the main activity with its map.
 */
public final class MapBinding implements MapLibreMap.OnMapClickListener {
    
    public final MainActivity activity;
    
    public final MapLibreMap map;
    
    public MapBinding(MainActivity activity, MapLibreMap map) {
        this.activity = activity;
        this.map = map;
    }

    // The map calls this on a tap; the activity handles it.
    @Override
    public boolean onMapClick(LatLng point) {
        return activity.onMapClick(point);
    }
    
}
