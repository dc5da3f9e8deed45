/*
 * A store in a result list (deals, search stores): its id, name and position.
 */
package app.ui;

public final class StorePoint {
    public final int id;
    public final String name;
    public final double lat;
    public final double lon;

    public StorePoint(int id, String name, double lat, double lon) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    public int getStoreId() {
        return id;
    }
}
