/*
 * Holds a main activity and a map object in final fields so both can be passed as one value.
 */
package app.ui;

import com.ixvalia.app.MainActivity;

/**
 * Pairs the main activity with its map.
 */
public final class MapBinding {
    
    public final MainActivity activity;
    
    public final org.maplibre.android.maps.v_2 map;
    
    public MapBinding(MainActivity activity, org.maplibre.android.maps.v_2 map) {
        this.activity = activity;
        this.map = map;
    }
    
}
