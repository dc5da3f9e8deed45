/*
 * A state the server offers: code, name, data version, size in bytes, store and product counts,
 * the date of its data, and whether it is already on the phone.
 */
package app.ui;

public final class StateInfo {
    public final String code;
    public final String name;
    public final int version;
    public final long size;
    public final int stores;
    public final int products;
    public final long date;
    public final boolean downloaded;

    public StateInfo(String code, String name, int version, long size, int stores, int products, long date, boolean downloaded) {
        this.code = code;
        this.name = name;
        this.version = version;
        this.size = size;
        this.stores = stores;
        this.products = products;
        this.date = date;
        this.downloaded = downloaded;
    }
}
