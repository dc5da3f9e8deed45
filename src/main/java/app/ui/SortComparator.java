/*
 * Orders several kinds of objects, with the kind picked by the mode given at construction. Each
 * case casts both arguments to its type, so a comparator must only sort lists of the matching
 * kind. Every comparison goes through z0.b_2.i.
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
                return z0.b_2.i(((Deal2) left).name, ((Deal2) right).name);
            case 2:
                // By the span between the second and third values, widest first.
                w.f_2 rightRange = (w.f_2) right;
                Double rightSpan = Math.abs(((Number) rightRange.b).doubleValue() - ((Number) rightRange.c).doubleValue());
                w.f_2 leftRange = (w.f_2) left;
                return z0.b_2.i(rightSpan, Math.abs(((Number) leftRange.b).doubleValue() - ((Number) leftRange.c).doubleValue()));
            case 3:
                // By value, parsed as a number rather than compared as a string.
                return z0.b_2.i(Double.parseDouble(((SpinnerOption) left).value), Double.parseDouble(((SpinnerOption) right).value));
            case 4:
                // Files by name.
                return z0.b_2.i(((File) left).getName(), ((File) right).getName());
            case 0:
                // By name.
                return z0.b_2.i(((RankedLabel) left).name, ((RankedLabel) right).name);
            // Any mode other than 0 to 4 also compares File names, the same as mode 4.
            default:
                return z0.b_2.i(((File) left).getName(), ((File) right).getName());
        }
    }
}
