/* A paint property of a map layer: the MapLibre PropertyValue under the name MapStyler uses. */
package app.ui.properties;

import org.maplibre.android.style.layers.PropertyValue;

public final class PaintProperty<T> extends PropertyValue<T> {
    public PaintProperty(String name, T value) {
        super(name, value);
    }
}
