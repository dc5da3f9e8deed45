/*
 * Where a store's prices come from: the source, the store's name there, the menu address, when the
 * menu was read (Long.MIN_VALUE not yet), how the menu drifted, and a caveat ("" for none).
 */
package app.ui;

public final class PriceSource {
    public final String source;
    public final String storeLabel;
    public final String link;
    public final long readAt;
    public final String drift;
    public final String caveat;

    public PriceSource(String source, String storeLabel, String link, long readAt, String drift, String caveat) {
        this.source = source;
        this.storeLabel = storeLabel;
        this.link = link;
        this.readAt = readAt;
        this.drift = drift;
        this.caveat = caveat;
    }

    public String getMenuUrl() {
        return link;
    }
}
