/*
 * Stand-in for the MapLibre renderer (stubs/maplibre): screen pixels to points and back, in web
 * Mercator with 512-pixel tiles around the camera target at the view's centre (bearing and tilt ignored).
 */
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

/**
 * Converts between screen pixels and degrees in flat web Mercator about the camera target at the
 * view's centre; unlike MapLibre, which asks the native map, bearing, tilt and padding change
 * nothing.
 */
public final class Projection {
    private final MapLibreMap map;

    Projection(MapLibreMap map) {
        this.map = map;
    }

    private double worldSize() {
        return 512 * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180) / 360 * size;
    }

    private static double worldY(double latitude, double size) {
        double radians = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(radians) + 1 / Math.cos(radians)) / Math.PI) / 2 * size;
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        double x = worldX(camera.target.getLongitude(), size) + point.x - map.getWidth() / 2;
        double y = worldY(camera.target.getLatitude(), size) + point.y - map.getHeight() / 2;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    public PointF toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        double x = worldX(point.getLongitude(), size) - worldX(camera.target.getLongitude(), size) + map.getWidth() / 2;
        double y = worldY(point.getLatitude(), size) - worldY(camera.target.getLatitude(), size) + map.getHeight() / 2;
        return new PointF((float) x, (float) y);
    }
}
