/*
 * Holds the results of a price lookup for one store id: the flat items list, which the store
 * comparison filters by each row's store id, together with differences, history, a by-name map and
 * a count.
 */
package app.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class PriceSnapshot {
    public final ArrayList differences;
    public final ArrayList history;
    public final ArrayList items;
    public final LinkedHashMap itemsByName;
    public final int storeId;
    public final int count;

    public PriceSnapshot(int storeId, int count, double d, ArrayList items, ArrayList differences, LinkedHashMap itemsByName, ArrayList history) {
        this.storeId = storeId;
        this.count = count;
        this.items = items;
        this.differences = differences;
        this.itemsByName = itemsByName;
        this.history = history;
    }

}
