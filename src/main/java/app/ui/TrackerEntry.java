/*
 * A tracker in the list: id, title, kind ("area", "stores", "product" or "brand"), the change
 * text ("" before the first count), the change in percent, the number of prices it follows and
 * when it was last counted (epoch ms).
 */
package app.ui;

public final class TrackerEntry {
    public final int id;
    public final String title;
    /** The title, as the store-list picker names it. */
    public final String name;
    public final String kind;
    public final String changeText;
    public final double change;
    public final int count;
    public final long counted;

    public TrackerEntry(int id, String title, String kind, String changeText, double change, int count, long counted) {
        this.id = id;
        this.title = title;
        this.name = title;
        this.kind = kind;
        this.changeText = changeText;
        this.change = change;
        this.count = count;
        this.counted = counted;
    }
}
