/* Stand-in for the MapLibre renderer (stubs/maplibre): the property helper the app calls. */
package org.maplibre.android.style.layers;

import android.graphics.Color;

import java.util.Locale;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    /** A colour int as the style's "rgba(r, g, b, a)" text, alpha from 0 to 1. */
    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color) / 255f);
    }
}
