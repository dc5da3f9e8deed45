/*
 * A Value holding one String, passed to Intrinsics.checkNotNullParameter under "value" before it is stored.
 */
package app.ui;

public final class StringValue extends Value {
    public final String value;

    public StringValue(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "value");
        this.value = str;
    }
}
