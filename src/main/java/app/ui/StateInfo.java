/*
 * A state the server offers: code, name, data version, size in bytes, store and product counts,
 * and whether it is already on the phone.
 */
package app.ui;

public final class StateInfo {
    public final String code;
    public final String name;
    public final int version;
    public final long size;
    public final int stores;
    public final int products;
    public final boolean downloaded;

    public StateInfo(String code, String name, int version, long size, int stores, int products, boolean downloaded) {
        this.code = code;
        this.name = name;
        this.version = version;
        this.size = size;
        this.stores = stores;
        this.products = products;
        this.downloaded = downloaded;
    }
}
