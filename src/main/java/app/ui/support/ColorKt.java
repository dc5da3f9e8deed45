/* Colour helper for map styles. */
package app.ui.support;

import android.graphics.Color;

import java.util.Locale;

public final class ColorKt {
    private ColorKt() {
    }

    /** A colour int as the style text "rgba(r, g, b, a)", with alpha from 0 to 1. */
    public static String toColorString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color) / 255f);
    }
}
