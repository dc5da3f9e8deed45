/*
 * A store of the cart as CartActivity keeps it: id, name, position (NaN latitude when unknown)
 * and whether every item there is done.
 */
package app.ui;

public final class CartStore {
    public final int id;
    public final String name;
    public final double lat;
    public final double lng;
    public final boolean done;

    public CartStore(int id, String name, double lat, double lng, boolean done) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.done = done;
    }
}
