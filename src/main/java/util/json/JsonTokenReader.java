/*
 * Base of the JSON readers. peek names the next token without consuming it; a reader that scans
 * text keeps the token it has looked at in peeked (0 until doPeek finds one): a member name as 12
 * (single-quoted), 13 (double-quoted) or 14 (unquoted), and a string value as 8, 9 or 10 in the
 * same order, which is what lets JsonNameWriter read a name as a value. locationString tells where
 * the reader is, for error messages.
 */
package util.json;

public abstract class JsonTokenReader {
    public int peeked;

    public abstract int doPeek();

    public abstract int peek();

    public abstract String locationString();
}
