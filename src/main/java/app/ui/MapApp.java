/*
 * Lists the map apps a trip can go to, each with a scheme id, a display label, a user-facing
 * description and an Android package name. MapLauncher branches on ordinal, so reordering these
 * constants changes which app gets which handling.
 */
package app.ui;

public enum MapApp {
    GOOGLE("google", "Google Maps", "The whole trip in one link (in parts when it's long).",
            "com.google.android.apps.maps"),
    MAPQUEST("mapquest", "MapQuest", "The whole trip in one link. Turn on its Surveillance Layer"
            + " (map options) to see plate-reader cameras while you drive; it doesn't route around them.",
            "com.mapquest.android.ace"),
    DEFLOCK("deflock", "DeFlock (routes around cameras)", "It can't be given a stop by link:"
            + " potHole copies the stop's address and opens DeFlock; paste it there. One stop at a time.",
            "me.deflock.deflockapp"),
    FLOCKHOPPER("flockhopper", "FlockHopper (routes around cameras)", "It can't be given a stop by"
            + " link: potHole copies the stop's address and opens FlockHopper; paste it there. One stop at a time.",
            "com.dontgetflocked.flockhopper"),
    /**
     * GEO leaves the choice to whichever app the phone uses for a place, so it has no package
     * name.
     */
    GEO("geo", "My map app", "Whichever map app the phone opens for a place. One stop at a time.", null);

    public final String scheme;
    public final String label;
    public final String description;
    /**
     * Null only for GEO.
     */
    public final String packageName;

    MapApp(String scheme, String label, String description, String packageName) {
        this.scheme = scheme;
        this.label = label;
        this.description = description;
        this.packageName = packageName;
    }
}
