/*
 * A stop to hand to a map app: the store id (0 when unknown), its name and position.
 */
package app.ui;

public final class MapStop {
    public final int id;
    public final String name;
    public final double lat;
    public final double lng;

    public MapStop(int id, String name, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }
}
