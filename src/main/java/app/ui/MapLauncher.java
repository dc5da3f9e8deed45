/*
 * Acts on the user's choice of map app for a trip, with the app passed to invoke. Ordinal 0 (GOOGLE)
 * runs the fallback action. Ordinal 1 (MAPQUEST) tries one MapQuest link for every stop and uses
 * the fallback if that fails. Ordinals 2 to 4 send only the next unfinished stop to the chosen
 * app.
 */
package app.ui;

import android.app.Activity;

import java.util.ArrayList;

public final class MapLauncher implements kotlin.jvm.functions.Function1 {
    public final CartAction fallback;
    public final Activity activity;
    public final ArrayList stops;
    /**
     * Next unfinished stop for the one-stop apps; null makes the toast say every stop is done.
     */
    public final MapStop stop;

    public MapLauncher(CartAction fallback, Activity activity, ArrayList stops, MapStop stop) {
        this.fallback = fallback;
        this.activity = activity;
        this.stops = stops;
        this.stop = stop;
    }

    @Override
    public final Object invoke(Object o) {
        MapApp app = (MapApp) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(app, "app");
        int ordinal = app.ordinal();
        CartAction fallback = this.fallback;
        if (ordinal != 0) {
            Activity activity = this.activity;
            if (ordinal != 1) {
                // Only DEFLOCK, FLOCKHOPPER and GEO reach this branch; any ordinal past 4 throws.
                if (ordinal != 2 && ordinal != 3 && ordinal != 4) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                MapStop stop = this.stop;
                if (stop == null) {
                    AppHelpers.toast(activity, "Every stop is done");
                } else {
                    AppHelpers.toast(activity, kotlin.text.StringsKt.substringBefore(app.label, " (", app.label) + " takes one stop at a time: " + stop.name + " first");
                    // GEO opens the stop as a map place, and the camera-routing apps get the
                    // address copied before the app opens.
                    if (app == MapApp.GEO) AppHelpers.openMapPlace(activity, stop);
                    else AppHelpers.copyAddressAndOpen(activity, app, stop);
                }
            } else if (AppHelpers.openMapQuest(activity, stops) == null) {
                AppHelpers.toast(activity, "A stop has no address and ZIP for MapQuest: opening Google Maps");
                fallback.invoke();
            }
        } else {
            fallback.invoke();
        }
        // The function's result is the unit value.
        return kotlin.Unit.INSTANCE;
    }
}
