/*
 * Holds a latitude and longitude pair as an AppHelpers result value.
 */
package app.ui;

public final class CoordinatesResult extends AppHelpers {
    public final double latitude;
    public final double longitude;

    public CoordinatesResult(double d, double d2) {
        this.latitude = d;
        this.longitude = d2;
    }
}
