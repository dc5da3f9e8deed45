/*
 * Each slot starts at 0, so a provider without an entry matches no case. Every assignment has its
 * own catch, so a constant missing at run time skips only its own slot.
 */
package app.map;

import common.MapProvider;

// Maps MapProvider ordinals to switch case indices.
public abstract class MapProviderOrdinals
{
    public static final int[] $SwitchMap$common$MapProvider = new int[MapProvider.values().length];

    static {
        try {
            $SwitchMap$common$MapProvider[MapProvider.Mapbox.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$common$MapProvider[MapProvider.MapTiler.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$common$MapProvider[MapProvider.MapLibre.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
