/*
 * Pairs an int rank with a name; SortComparator mode 0 orders these by name.
 */
package app.ui;

/** A name with a rank. */
public final class RankedLabel {
    public final int rank;
    public final String name;

    public RankedLabel(int rank, String name) { this.rank = rank; this.name = name; }
}
