/*
 * Loads the native library in a static initializer, so the first use of any method here loads it
 * first. It declares the static native entry points the app calls.
 */
package com.ixvalia.app;

// The native library: every request and reply crosses the boundary as bytes.
public final class Core {
    public static final int NONE = 0;

    static {
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError, the
        // class fails to initialize, and every later call here fails too.
        System.loadLibrary("pothole");
    }

    /**
     * importState and both open calls take a path String instead of an encoded request.
     */
    public static native byte[] importState(String sourcePath);

    public static native byte[] open(String path);

    public static native byte[] openQuiet(String path);

    public static native byte[] update(byte[] request);

    /**
     * updateProgress, backupProgress, states and layers take no request at all.
     */
    public static native byte[] updateProgress();

    public static native byte[] backup(byte[] request);

    public static native byte[] backupProgress();

    public static native byte[] warm(byte[] request);

    public static native byte[] search(byte[] request);

    public static native byte[] suggest(byte[] request);

    public static native byte[] product(byte[] request);

    public static native byte[] store(byte[] request);

    public static native byte[] places(byte[] request);

    public static native byte[] states();

    public static native byte[] layers();

    public static native byte[] shape(byte[] request);

    public static native byte[] circle(byte[] request);

    public static native byte[] deals(byte[] request);

    public static native byte[] profile(byte[] request);

    public static native byte[] reports(byte[] request);

    public static native byte[] trip(byte[] request);

    public static native byte[] rest(byte[] request);

    public static native byte[] trackers(byte[] request);

    public static native byte[] stateAt(byte[] request);
}
