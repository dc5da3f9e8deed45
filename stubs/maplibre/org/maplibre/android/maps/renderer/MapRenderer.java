/* Stand-in for the MapLibre renderer (stubs/maplibre): follows the lifecycle calls, draws nothing. */
package org.maplibre.android.maps.renderer;

/**
 * Only flips started and resumed flags on lifecycle calls; draws nothing.
 */
public class MapRenderer {
    private boolean started;
    private boolean resumed;

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        resumed = false;
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isResumed() {
        return resumed;
    }
}
