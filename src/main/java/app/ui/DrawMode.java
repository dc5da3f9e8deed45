/*
 * What a touch on the main screen's map does: MOVE leaves it to the map, PIN drops the search pin,
 * SHAPE adds a corner per tap, FREEHAND adds points while dragging, EDIT drags the nearest corner.
 */
package app.ui;

public enum DrawMode {
    MOVE, PIN, SHAPE, FREEHAND, EDIT
}
