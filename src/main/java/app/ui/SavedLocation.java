/*
 * The home location from the settings: ZIP code, its label, position and the search radius in
 * miles.
 */
package app.ui;

public final class SavedLocation {
    public final String zip;
    public final String label;
    public final double latitude;
    public final double longitude;
    public final double miles;

    public SavedLocation(String zip, String label, double latitude, double longitude, double miles) {
        this.zip = zip;
        this.label = label;
        this.latitude = latitude;
        this.longitude = longitude;
        this.miles = miles;
    }
}
