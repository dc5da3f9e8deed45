/*
 * Holds a piece of text together with a start and an end integer.
 */
package app.ui;

public final class LabeledText {
    public final int start;
    public final int end;
    public final String text;

    public LabeledText(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
