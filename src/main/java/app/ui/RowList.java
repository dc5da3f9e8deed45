/*
 * Wraps a given ArrayList of items in one final field.
 */
package app.ui;

import java.util.ArrayList;

/** Holds a list of items. */
public final class RowList {
    public final ArrayList items;

    public RowList(ArrayList items) { this.items = items; }
}
