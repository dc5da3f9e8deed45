/*
 * Holds a store brand's name, price and rank as final values; the constructor rejects a null brand
 * name before assigning anything.
 */
package app.ui;

import runtime.Checks;

public final class StoreBrand {
    public final String brandName;
    public final double price;
    public final int rank;

    public StoreBrand(int rank, String brandName, double price) {
        Checks.paramNotNull("brand", brandName);
        this.rank = rank;
        this.brandName = brandName;
        this.price = price;
    }
}
