/*
 * Holds an immutable entry of amount, count, flag, text, sort key, tag map and score; text and
 * sort are checked for null, while tags is not.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class LabelEntry {
    public final double amount;
    public final int count;
    public final boolean flag;
    public final String text;
    public final String sort;
    public final Map tags;
    public final double score;

    public LabelEntry(double d, int i, boolean z, String str, String str2, Map map, double d2) {
        Intrinsics.checkNotNullParameter(str, "text");
        Intrinsics.checkNotNullParameter(str2, "sort");
        this.amount = d;
        this.count = i;
        this.flag = z;
        this.text = str;
        this.sort = str2;
        this.tags = map;
        this.score = d2;
    }

    /**
     * This shorter form sets count and score to zero, flag to false and text to empty.
     */
    public LabelEntry(double d, String str, Map map) {
        this(d, 0, false, "", str, map, 0.0d);
    }
}
