/* The map providers the app knows, in the order MapProviderOrdinals names them. */
package common;

public enum MapProvider {
    Mapbox,
    MapTiler,
    MapLibre
}
