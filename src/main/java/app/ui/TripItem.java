/*
 * A store's offer of a product that was just added to the trip (the cart).
 */
package app.ui;

public final class TripItem {
    public final int storeId;
    public final long productId;

    public TripItem(int storeId, long productId) {
        this.storeId = storeId;
        this.productId = productId;
    }
}
