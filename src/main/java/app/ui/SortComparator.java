/*
 * Orders several kinds of objects, with the kind picked by the mode given at construction. Each
 * case casts both arguments to its type, so a comparator must only sort lists of the matching
 * kind. Every comparison goes through kotlin.comparisons.ComparisonsKt.compareValues.
 */
package app.ui;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (mode) {
            case 1:
                return kotlin.comparisons.ComparisonsKt.compareValues(((StorePoint) left).name, ((StorePoint) right).name);
            case 2:
                // By the span between the second and third values, widest first.
                kotlin.Triple rightRange = (kotlin.Triple) right;
                Double rightSpan = Math.abs(((Number) rightRange.getSecond()).doubleValue() - ((Number) rightRange.getThird()).doubleValue());
                kotlin.Triple leftRange = (kotlin.Triple) left;
                return kotlin.comparisons.ComparisonsKt.compareValues(rightSpan, Math.abs(((Number) leftRange.getSecond()).doubleValue() - ((Number) leftRange.getThird()).doubleValue()));
            case 3:
                // By value, parsed as a number rather than compared as a string.
                return kotlin.comparisons.ComparisonsKt.compareValues(Double.parseDouble(((SpinnerOption) left).value), Double.parseDouble(((SpinnerOption) right).value));
            case 4:
                // Files by name.
                return kotlin.comparisons.ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
            case 0:
                // By name.
                return kotlin.comparisons.ComparisonsKt.compareValues(((RankedLabel) left).name, ((RankedLabel) right).name);
            // Any mode other than 0 to 4 also compares File names, the same as mode 4.
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
        }
    }
}
