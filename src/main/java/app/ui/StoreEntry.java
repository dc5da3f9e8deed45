/*
 * Holds a store name, an address and a timestamp in immutable fields; the constructor takes the
 * timestamp first.
 */
package app.ui;

public final class StoreEntry {
    public final String storeName;
    public final String storeAddress;
    public final long timestamp;

    public StoreEntry(long j, String str, String str2) {
        this.storeName = str;
        this.storeAddress = str2;
        this.timestamp = j;
    }
}
