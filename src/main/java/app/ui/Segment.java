/*
 * One state's part of an update: its code and name, the data version before and after, what
 * happened, and the size of its data in bytes.
 */
package app.ui;

public final class Segment {
    public final String code;
    public final String stateName;
    public final int fromVersion;
    public final int toVersion;
    public final String detail;
    public final long sizeBytes;

    public Segment(String code, String stateName, int fromVersion, int toVersion, String detail, long sizeBytes) {
        this.code = code;
        this.stateName = stateName;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.detail = detail;
        this.sizeBytes = sizeBytes;
    }

    public int getFromVersion() {
        return fromVersion;
    }

    public int getToVersion() {
        return toVersion;
    }
}
