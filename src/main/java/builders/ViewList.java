/*
 * Collects a screen's views in the order they are added, so that they can be laid out top to
 * bottom at the end. Callers may also add many at once straight to views.
 */
package builders;

import java.util.ArrayList;

public final class ViewList {
    public final ArrayList views;

    public ViewList(int capacity) {
        this.views = new ArrayList(capacity);
    }

    public void add(Object view) {
        views.add(view);
    }
}
