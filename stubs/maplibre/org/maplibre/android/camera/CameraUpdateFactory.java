/*
 * Stand-in for the MapLibre renderer (stubs/maplibre): the camera updates the app sends to the map.
 * Each one works out the next camera from the current one; negative numbers and null keep the current value.
 */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

public final class CameraUpdateFactory {
    public static final double MIN_ZOOM = 0.0;
    public static final double MAX_ZOOM = 22.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraPositionUpdate(position.target, position.bearing, position.tilt, -1.0, -1.0, -1.0, position.zoom,
                position.padding);
    }

    static double clampZoom(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Moves to a target, bearing, tilt and zoom. Roll, field of view and altitude are kept on the update only. */
    public static final class CameraPositionUpdate implements CameraUpdate {
        public final LatLng target;
        public final double bearing;
        public final double tilt;
        public final double roll;
        public final double fieldOfView;
        public final double altitude;
        public final double zoom;
        public final double[] padding;

        public CameraPositionUpdate(LatLng target, double bearing, double tilt, double roll, double fieldOfView,
                double altitude, double zoom, double[] padding) {
            this.target = target;
            this.bearing = bearing;
            this.tilt = tilt;
            this.roll = roll;
            this.fieldOfView = fieldOfView;
            this.altitude = altitude;
            this.zoom = zoom;
            this.padding = padding;
        }

        @Override
        public CameraPosition getCameraPosition(MapLibreMap map) {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(target != null ? target : now.target, zoom >= 0 ? clampZoom(zoom) : now.zoom,
                    tilt >= 0 ? tilt : now.tilt, bearing >= 0 ? bearing : now.bearing, padding != null ? padding : now.padding);
        }
    }

    /** Centres the box and picks the largest zoom at which it fits the map's viewport (512-pixel tiles). */
    public static final class CameraBoundsUpdate implements CameraUpdate {
        public final LatLngBounds bounds;

        public CameraBoundsUpdate(LatLngBounds bounds) {
            this.bounds = bounds;
        }

        @Override
        public CameraPosition getCameraPosition(MapLibreMap map) {
            CameraPosition now = map.getCameraPosition();
            double lonSpan = Math.max(1e-9, bounds.longitudeEast - bounds.longitudeWest);
            double latSpan = Math.max(1e-9, mercatorY(bounds.latitudeNorth) - mercatorY(bounds.latitudeSouth));
            double zoomX = Math.log(map.getWidth() / 512.0 * 360.0 / lonSpan) / Math.log(2);
            double zoomY = Math.log(map.getHeight() / 512.0 * 360.0 / latSpan) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), clampZoom(Math.min(zoomX, zoomY)), now.tilt, 0.0, now.padding);
        }

        private static double mercatorY(double latitude) {
            double radians = Math.toRadians(latitude);
            return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + radians / 2)));
        }
    }

    /** One zoom step in or out around the current target. */
    public static final class ZoomUpdate implements CameraUpdate {
        public static final int ZOOM_IN = 0;
        public static final int ZOOM_OUT = 1;

        public final int type;

        public ZoomUpdate(int type) {
            this.type = type;
        }

        @Override
        public CameraPosition getCameraPosition(MapLibreMap map) {
            CameraPosition now = map.getCameraPosition();
            double zoom = clampZoom(type == ZOOM_IN ? now.zoom + 1 : now.zoom - 1);
            return new CameraPosition(now.target, zoom, now.tilt, now.bearing, now.padding);
        }
    }
}
