/*
 * Immutable pair of a numeric code and message text; the text is checked for null when built.
 */
package app.ui;

public final class Message {
    public final int code;
    public final String text;

    public Message(int code, String text) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.code = code;
        this.text = text;
    }
}
