/*
 * Wraps a list as a Value; SizeFilterToggle stores one under "sizesG".
 */
package app.ui;

import java.util.List;

public final class ListValue2 extends Value {
    public final List values;

    public ListValue2(List list) {
        this.values = list;
    }
}
