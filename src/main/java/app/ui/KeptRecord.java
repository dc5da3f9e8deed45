/*
 * A state kept on the phone, as Core.states() lists it: code, name, data version (update number),
 * size in bytes, when its data was built (epoch ms), and its store and product counts.
 */
package app.ui;

public final class KeptRecord {
    public final String code;
    public final String state;
    public final int seq;
    public final long bytes;
    public final long builtAt;
    public final int stores;
    public final int products;

    public KeptRecord(String code, String state, int seq, long bytes, long builtAt, int stores, int products) {
        this.code = code;
        this.state = state;
        this.seq = seq;
        this.bytes = bytes;
        this.builtAt = builtAt;
        this.stores = stores;
        this.products = products;
    }

    public String getCode() {
        return code;
    }
}
