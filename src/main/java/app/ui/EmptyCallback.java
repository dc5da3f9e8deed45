/*
 * Holds one shared instance of an AppHelpers subclass with no members.
 */
package app.ui;

public final class EmptyCallback extends AppHelpers {
    public static final EmptyCallback INSTANCE = new EmptyCallback();
}
