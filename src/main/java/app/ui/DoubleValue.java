/*
 * Wraps a single double as an immutable Value.
 */
package app.ui;

public final class DoubleValue extends Value {
    public final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

}
