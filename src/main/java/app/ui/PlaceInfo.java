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
    /** The same position under the names SavePlaceTask and MainActivity read. */
    public final double latitude;
    public final double longitude;

    public PlaceInfo(String name, String zip, String state, double lat, double lng) {
        this.name = name;
        this.zip = zip;
        this.state = state;
        this.lat = lat;
        this.lng = lng;
        this.box = new double[] {lat, lng, lat, lng};
        this.latitude = lat;
        this.longitude = lng;
    }

    public String getLabel() {
        return name;
    }

    public double getLon() {
        return lng;
    }
}
