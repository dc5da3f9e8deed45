/*
 * A Value holding a list, passed to g0.d_2.e under "values" before it is stored.
 */
package app.ui;

import java.util.List;

public final class CheckedListValue extends Value {
    public final List values;

    public CheckedListValue(List list) {
        g0.d_2.e("values", list);
        this.values = list;
    }
}
