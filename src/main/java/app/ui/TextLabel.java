/*
 * Holds a text with a limit and offset resolved once, at construction, from the mask.
 */
package app.ui;

/**
 * A text with a limit and an offset. Bit 2 of the mask replaces the given limit with -1,
 * bit 4 replaces the given offset with 0.
 */
public final class TextLabel {
    public final String text;
    public final int limit;
    public final int offset;

    public TextLabel(int limit, int offset, int mask, String text) {
        // Example: mask 6 with limit 5 and offset 3 gives limit -1 and offset 0, while mask 2
        // gives -1 and 3. Bit 1 and bits above 4 have no effect.
        int resolvedLimit = (mask & 2) != 0 ? -1 : limit;
        int resolvedOffset = (mask & 4) != 0 ? 0 : offset;
        this.text = text;
        this.limit = resolvedLimit;
        this.offset = resolvedOffset;
    }
}
