/*
 * Orders StateInfo entries by whether their name equals the selected name. Each entry maps to key
 * 0 on a match and 1 otherwise.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class SelectionComparator implements Comparator {
    public final String selectedName;

    public SelectionComparator(String name) {
        this.selectedName = name;
    }

    // Entries matching the selected name sort first
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Example: with "Ohio" selected, comparing Ohio with Iowa compares 0 with 1; two
        // non-matching entries both give 1 and compare as equal.
        return Intrinsics.compare(!Intrinsics.areEqual(((StateInfo) first).name, this.selectedName) ? 1 : 0, !Intrinsics.areEqual(((StateInfo) second).name, this.selectedName) ? 1 : 0);
    }
}
