/* Stand-in for the MapLibre renderer (stubs/maplibre): a box given by its four edges in degrees. */
package org.maplibre.android.geometry;

public final class LatLngBounds {
    public static final Companion Companion = new Companion();

    public final double latitudeNorth;
    public final double longitudeEast;
    public final double latitudeSouth;
    public final double longitudeWest;

    public LatLngBounds(double latitudeNorth, double longitudeEast, double latitudeSouth, double longitudeWest) {
        this.latitudeNorth = latitudeNorth;
        this.longitudeEast = longitudeEast;
        this.latitudeSouth = latitudeSouth;
        this.longitudeWest = longitudeWest;
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }

    public static final class Companion {
        private Companion() {
        }

        /** Rejects edges that do not make a box: NaN, latitudes beyond the poles, or north below south. */
        public static void validate(double north, double east, double south, double west) {
            if (Double.isNaN(north) || Double.isNaN(east) || Double.isNaN(south) || Double.isNaN(west)) {
                throw new IllegalArgumentException("latitude and longitude must not be NaN");
            }
            if (north > 90 || south < -90) {
                throw new IllegalArgumentException("latitude must be between -90 and 90");
            }
            if (north < south) {
                throw new IllegalArgumentException("latNorth cannot be less than latSouth");
            }
        }
    }
}
