/*
 * One category of a tracker as TrackerActivity reads it: its name and unit, the points of its
 * typical price by day (day, price pairs) and the baseline price the chart is scaled to.
 */
package app.ui;

import java.util.List;

public final class TrackerInfo {
    public final String name;
    public final String unit;
    public final List points;
    public final double baseline;

    public TrackerInfo(String name, String unit, List points, double baseline) {
        this.name = name;
        this.unit = unit;
        this.points = points;
        this.baseline = baseline;
    }
}
