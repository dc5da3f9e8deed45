/*
 * A place Core.places found: its label (e.g. "Columbus, OH"), ZIP code, state code and position.
 * box is the area to show around it (west, south, east, north); a places reply gives none, so it
 * is NaN and the map centres on the point.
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
        this.box = new double[] {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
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
