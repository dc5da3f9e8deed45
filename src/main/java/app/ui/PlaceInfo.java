/*
 * A place Core.places found: its label (e.g. "Columbus, OH"), ZIP code, state code and position.
 * box is the area to show around it (south, west, north, east), here the point itself.
 */
package app.ui;

public final class PlaceInfo {
    public final String name;
    public final String zip;
    public final String state;
    public final double lat;
    public final double lng;
    public final double[] box;

    public PlaceInfo(String name, String zip, String state, double lat, double lng) {
        this.name = name;
        this.zip = zip;
        this.state = state;
        this.lat = lat;
        this.lng = lng;
        this.box = new double[] {lat, lng, lat, lng};
    }

    public String getLabel() {
        return name;
    }

    public double getLon() {
        return lng;
    }
}
