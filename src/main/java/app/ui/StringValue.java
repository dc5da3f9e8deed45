/*
 * A Value holding one String, passed to g0.d_2.e under "value" before it is stored.
 */
package app.ui;

public final class StringValue extends Value {
    public final String value;

    public StringValue(String str) {
        g0.d_2.e("value", str);
        this.value = str;
    }
}
