/* Stand-in for the MapLibre renderer (stubs/maplibre): a point in degrees. */
package org.maplibre.android.geometry;

import java.util.Locale;

/**
 * Holds two fixed degrees; unlike MapLibre's LatLng, it has no altitude and never checks the
 * latitude range.
 */
public final class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "LatLng [latitude=%s, longitude=%s]", latitude, longitude);
    }
}
