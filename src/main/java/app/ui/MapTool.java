/*
 * Declares five constants with no fields or methods of their own.
 */
package app.ui;

public enum MapTool {
    MOVE,
    PIN,
    FREEHAND,
    SHAPE,
    EDIT
}
