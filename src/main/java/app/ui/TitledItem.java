/*
 * Holds a title with a level and a count; the title is checked through Intrinsics.checkNotNullParameter
 * before any field is set.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TitledItem {

    public final String title;
    public final int level;
    public final int count;

    public TitledItem(final int level, final int count, final String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.level = level;
        this.count = count;
        this.title = title;
    }

}
