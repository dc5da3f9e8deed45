/*
 * One store's offer on the product page: product and store ids, store name and city, distance in
 * miles (NaN unknown), the offer's title, price, old price and price per gram (NaN when absent),
 * the number of data problems, since when the price is tracked, its 30-day low and high, and
 * since when it is on sale (Long.MIN_VALUE when not).
 */
package app.ui;

public final class PriceOffer {
    public final long productId;
    public final int storeId;
    public final String storeName;
    public final String city;
    public final double distanceMiles;
    public final String title;
    public final double price;
    public final double wasPrice;
    public final double pricePerGram;
    public final int problemCount;
    public final long trackedSinceMillis;
    public final double low30;
    public final double high30;
    public final long onSaleSinceMillis;

    public PriceOffer(long productId, int storeId, String storeName, String city, double distanceMiles, String title,
            double price, double wasPrice, double pricePerGram, int problemCount, long trackedSinceMillis, double low30,
            double high30, long onSaleSinceMillis) {
        this.productId = productId;
        this.storeId = storeId;
        this.storeName = storeName;
        this.city = city;
        this.distanceMiles = distanceMiles;
        this.title = title;
        this.price = price;
        this.wasPrice = wasPrice;
        this.pricePerGram = pricePerGram;
        this.problemCount = problemCount;
        this.trackedSinceMillis = trackedSinceMillis;
        this.low30 = low30;
        this.high30 = high30;
        this.onSaleSinceMillis = onSaleSinceMillis;
    }
}
