/*
 * Stand-in for the MapLibre renderer (stubs/maplibre): an empty FrameLayout that makes its map on the
 * main looper after construction, hands it to the waiting callbacks and keeps the camera in saved state.
 */
package org.maplibre.android.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.renderer.MapRenderer;

/**
 * Makes its map in a main-looper post from the constructor, so getMapLibreMap stays null and
 * callbacks wait until that looper runs; it draws nothing, and saved state restores only target,
 * zoom, tilt and bearing, and only when onCreate gets the bundle before that post runs.
 */
public class MapView extends FrameLayout {
    private static final String STATE = "maplibre_savedState";

    private final MapRenderer renderer = new MapRenderer();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private MapLibreMap map;
    private Bundle savedState;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        new Handler(Looper.getMainLooper()).post(this::makeMap);
    }

    private void makeMap() {
        if (destroyed || map != null) {
            return;
        }
        map = new MapLibreMap(this);
        Bundle state = savedState;
        if (state != null && state.containsKey(STATE + ".zoom")) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(state.getDouble(STATE + ".lat"), state.getDouble(STATE + ".lon")), state.getDouble(STATE + ".zoom"),
                    state.getDouble(STATE + ".tilt"), state.getDouble(STATE + ".bearing"), null)));
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    public void onCreate(Bundle state) {
        if (state != null && state.getBoolean(STATE)) {
            savedState = state;
        }
    }

    public void onStart() {
        renderer.onStart();
    }

    public void onResume() {
        renderer.onResume();
    }

    public void onPause() {
        renderer.onPause();
    }

    public void onStop() {
        renderer.onStop();
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
        renderer.onDestroy();
    }

    public void onSaveInstanceState(Bundle out) {
        out.putBoolean(STATE, true);
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            out.putDouble(STATE + ".lat", camera.target.getLatitude());
            out.putDouble(STATE + ".lon", camera.target.getLongitude());
            out.putDouble(STATE + ".zoom", camera.zoom);
            out.putDouble(STATE + ".tilt", camera.tilt);
            out.putDouble(STATE + ".bearing", camera.bearing);
        }
    }

    /** Runs the callback now when the map exists, else once it is made. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    /** The map, or null until it has been made. */
    public MapLibreMap getMapLibreMap() {
        return map;
    }

    public MapRenderer getMapRenderer() {
        return renderer;
    }
}
