/*
 * A search filter's value (text, number or list); encodeSearch writes each kind with its type byte.
 */
package app.ui;

public abstract class Value {
}
