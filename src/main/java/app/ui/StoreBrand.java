/*
 * Holds a store brand's name, price and rank as final values; the constructor rejects a null brand
 * name before assigning anything.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class StoreBrand {
    public final String brandName;
    public final double price;
    public final int rank;

    public StoreBrand(int rank, String brandName, double price) {
        Intrinsics.checkNotNullParameter(brandName, "brand");
        this.rank = rank;
        this.brandName = brandName;
        this.price = price;
    }
}
