/* Stand-in for the MapLibre renderer (stubs/maplibre): a named data source of a style. */
package org.maplibre.android.style.sources;

import android.os.Looper;

public abstract class Source {
    protected String id;

    protected Source() {
    }

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Sources are changed on the main thread only. */
    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Source " + id + " used off the main thread");
        }
    }
}
