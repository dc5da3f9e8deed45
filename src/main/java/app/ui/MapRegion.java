/*
 * A state found at a point on the map: its code and name.
 */
package app.ui;

public final class MapRegion {
    public final String code;
    public final String name;

    public MapRegion(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
