/*
 * A filter value that is a list of numeric ids (store ids, product ids).
 */
package app.ui;

import java.util.List;

public final class IdsValue extends Value {
    public final List values;

    public IdsValue(List values) {
        this.values = values;
    }
}
