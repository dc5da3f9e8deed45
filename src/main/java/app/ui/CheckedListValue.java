/*
 * A Value holding a list, passed to Intrinsics.checkNotNullParameter under "values" before it is stored.
 */
package app.ui;

import java.util.List;

public final class CheckedListValue extends Value {
    public final List values;

    public CheckedListValue(List list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "values");
        this.values = list;
    }
}
