/*
 * Wraps a list as a Value; the list is stored as passed, not copied.
 */
package app.ui;

import java.util.List;

public final class ListValue extends Value {
    public final List values;

    public ListValue(List values) {
        this.values = values;
    }

}
