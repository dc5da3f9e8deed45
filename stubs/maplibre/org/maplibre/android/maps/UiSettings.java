/* Stand-in for the MapLibre renderer (stubs/maplibre): the gesture switches the app sets. */
package org.maplibre.android.maps;

public final class UiSettings {
    private boolean tiltGesturesEnabled = true;

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
    }
}
