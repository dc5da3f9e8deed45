/*
 * A box for one value that is set after the holder has been handed on, e.g. the dialog a link
 * closes, the store page address known once the product is loaded, or the states a task loads.
 * Whoever holds it reads the value at the time of use.
 */
package runtime;

import java.io.Serializable;

public final class Holder implements Serializable {
    public Object value;
}
