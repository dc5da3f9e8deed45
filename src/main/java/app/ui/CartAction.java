/*
 * Runs one of the cart screen's actions, chosen by the mode fixed at construction, against the
 * CartActivity it holds. Modes 0, 3 and 5 read the activity's stops, previousStops and planned
 * route links, and hand the work to Maps, another map app or the share sheet. The others delegate
 * to single activity calls or open a confirmation dialog. Mode 3 gives MapLauncher a new mode-0
 * CartAction, so that path can end up in mode 0. Every branch returns Unit.INSTANCE, so callers
 * get no result beyond the side effects.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.Result.Failure;

import com.ixvalia.app.CartActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** The cart screen's actions; the mode picks which one runs. */
public final class CartAction implements Function0 {
    /**
     * Modes 0 to 6 each have their own case; any other value runs the default branch.
     */
    public final int mode;
    public final CartActivity cart;

    public CartAction(CartActivity cart, int i) {
        this.mode = i;
        this.cart = cart;
    }

    /**
     * Reads mode and cart once into locals, then switches on mode.
     */
    @Override
    public final Object invoke() {
        int i = this.mode;
        CartActivity cartActivity = this.cart;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                // Whether Google Maps is installed is passed on when the route links are built.
                Object mapsInstalled;
                // getPackageInfo throws when the package is absent, and the catch turns that into
                // a Result.Failure rather than letting it escape.
                try {
                    cartActivity.getPackageManager().getPackageInfo("com.google.android.apps.maps", 0);
                    mapsInstalled = Boolean.TRUE;
                } catch (Throwable th) {
                    mapsInstalled = ResultKt.createFailure(th);
                }
                // A Result.Failure becomes Boolean.FALSE; otherwise the stored TRUE is passed on.
                List urls = cartActivity.getRouteOrDefault((Boolean) (mapsInstalled instanceof Failure ? Boolean.FALSE : mapsInstalled));
                // Exactly one link opens straight away, several go through a part picker, and none
                // falls back to a link built from the stops.
                if (urls.size() == 1) {
                    cartActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) urls.get(0))));
                } else {
                    if (urls.size() > 1) {
                        // A route in several parts: the user picks which part to open.
                        IntProgression partIndices = new IntProgression(0, urls.size() - 1, 1);
                        ArrayList partLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(partIndices, 10));
                        Iterator partIt = partIndices.iterator();
                        // IntProgressionIterator answers hasNext, and nextInt advances it.
                        while (((IntProgressionIterator) partIt).hasNext()) {
                            partLabels.add("Part " + (((IntProgressionIterator) partIt).nextInt() + 1) + " of " + urls.size());
                        }
                        // The tap is handled by an ActionClickListener of kind 2 that holds the
                        // full link list; Cancel only closes the dialog.
                        new AlertDialog.Builder(cartActivity).setTitle("The trip is in " + urls.size() + " parts; each starts where the last ended").setItems((CharSequence[]) partLabels.toArray(new String[0]), new ActionClickListener(cartActivity, urls, 2)).setNegativeButton("Cancel", null).show();
                    } else {
                        // No planned route: every stop with a location goes to Maps,
                        // the last one as the destination and the rest as waypoints.
                        Iterable list = (Iterable) cartActivity.stops;
                        ArrayList arrayList = new ArrayList();
                        for (Object obj : list) {
                            // A NaN latitude marks a stop with no location, so such stops are
                            // skipped.
                            if (!Double.isNaN(((CartStore) obj).lat)) {
                                arrayList.add(obj);
                            }
                        }
                        // When no stop has a location, nothing opens and the action just returns.
                        if (!arrayList.isEmpty()) {
                            CartStore destination = (CartStore) CollectionsKt.last(arrayList);
                            // Every located stop but the last is formatted by TextFormatter(0) and
                            // joined with "|". For stops A, B and C, C becomes the destination and
                            // A and B the waypoints.
                            String str3 = CollectionsKt.joinToString(CollectionsKt.dropLast(arrayList, 1), "|", "", "", -1, "...", new TextFormatter(0));
                            // With a single located stop the joined text is empty, so the
                            // waypoints parameter is left off and only the destination is sent.
                            cartActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + destination.lat + "," + destination.lng + "&travelmode=driving" + (str3.length() == 0 ? "" : "&waypoints=" + Uri.encode(str3)))));
                        }
                    }
                }
                return unit;
            case 1:
                // NaN coordinates and false are passed as they stand; planRoute decides what they
                // mean.
                cartActivity.planRoute(Double.NaN, Double.NaN, false);
                return unit;
            case 2:
                // A null result means no stop is left, which is reported in the status view
                // instead.
                CartStore itemNext = cartActivity.findNextStop();
                if (itemNext == null) {
                    ((TextView) cartActivity.statusView).setText("Every stop is done");
                } else {
                    // The MapStop is built from the stop's id, name and coordinates, in the same way
                    // modes 3 and 5 build theirs.
                    AppHelpers.showDirections(cartActivity, new MapStop(itemNext.id, itemNext.name, itemNext.lat, itemNext.lng));
                }
                return unit;
            case 3:
                // Stops already done are left out of the route.
                Iterable itemsList = (Iterable) cartActivity.stops;
                ArrayList arrayList2 = new ArrayList();
                for (Object obj : itemsList) {
                    // The done ids always come from stops, even when the route below is drawn from
                    // previousStops.
                    if (((CartStore) obj).done) {
                        arrayList2.add(obj);
                    }
                }
                Iterable itemsZ = (Iterable) arrayList2;
                ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(itemsZ, 10));
                Iterator it = itemsZ.iterator();
                while (it.hasNext()) {
                    arrayList3.add(Integer.valueOf(((CartStore) it.next()).id));
                }
                // Turned into a set so that each contains check below is a lookup.
                Set doneIds = CollectionsKt.toSet(arrayList3);
                // previousStops is used when it has entries, otherwise stops; done stops and stops
                // without a location are then dropped.
                Iterable itemsArr = (Iterable) (((Collection) cartActivity.previousStops).isEmpty() ? cartActivity.stops : cartActivity.previousStops);
                ArrayList arrayList4 = new ArrayList();
                for (Object obj2 : itemsArr) {
                    CartStore stop = (CartStore) obj2;
                    if (!doneIds.contains(stop.id) && !Double.isNaN(stop.lat)) {
                        arrayList4.add(obj2);
                    }
                }
                // If nothing is left, the same "Every stop is done" message as mode 2 is shown.
                if (arrayList4.isEmpty()) {
                    ((TextView) cartActivity.statusView).setText("Every stop is done");
                } else {
                    ArrayList mapStops = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList4, 10));
                    Iterator it2 = arrayList4.iterator();
                    while (it2.hasNext()) {
                        CartStore stop = (CartStore) it2.next();
                        mapStops.add(new MapStop(stop.id, stop.name, stop.lat, stop.lng));
                    }
                    // The next stop goes to MapLauncher separately and may be null.
                    CartStore nextStop = cartActivity.findNextStop();
                    MapStop nextMapStop = nextStop != null ? new MapStop(nextStop.id, nextStop.name, nextStop.lat, nextStop.lng) : null;
                    MapLauncher launcher = new MapLauncher(new CartAction(cartActivity, 0), cartActivity, mapStops, nextMapStop);
                    // A saved map app is used straight away; without one the user picks an app and
                    // the launcher is handed on to run with that choice.
                    MapApp map = AppHelpers.savedMapApp(cartActivity);
                    if (map == null) {
                        AppHelpers.pickMapApp(cartActivity, launcher);
                    } else {
                        launcher.invoke(map);
                    }
                }
                return unit;
            case 4:
                cartActivity.useCurrentLocation();
                return unit;
            case 5:
                // True is passed as the maps-installed flag, unlike mode 0, which checks first.
                List planned = cartActivity.getRouteOrDefault(true);
                if (planned.isEmpty()) {
                    ((TextView) cartActivity.planText).setText("Plan the route first, then share it.");
                } else {
                    // The numbered list is built from previousStops, so stops A and B read "1. A"
                    // and "2. B", joined with newlines.
                    Iterable itemsE = (Iterable) cartActivity.previousStops;
                    ArrayList arrayList5 = new ArrayList(CollectionsKt.collectionSizeOrDefault(itemsE, 10));
                    Iterator stopIterator = itemsE.iterator();
                    int i7 = 0;
                    while (stopIterator.hasNext()) {
                        Object next = stopIterator.next();
                        int position = i7 + 1;
                        // i7 can only be negative after int overflow; indexOverflow is then called
                        // before the throw.
                        if (i7 < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        arrayList5.add(position + ". " + ((CartStore) next).name);
                        i7 = position;
                    }
                    String str4 = CollectionsKt.joinToString(arrayList5, "\n", "", "", -1, "...", null);
                    String str5;
                    // One link is placed after a blank line. Several become "Part 1: link", "Part
                    // 2: link" and so on, separated by blank lines.
                    if (planned.size() == 1) {
                        str5 = "potHole trip:\n" + str4 + "\n\n" + planned.get(0);
                    } else {
                        int partCount = planned.size();
                        ArrayList partLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(planned, 10));
                        int partIndex = 0;
                        for (Object part : planned) {
                            int partNumber = partIndex + 1;
                            if (partIndex < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            partLines.add("Part " + partNumber + ": " + (String) part);
                            partIndex = partNumber;
                        }
                        str5 = "potHole trip, in " + partCount + " parts (each starts where the last ended):\n" + str4 + "\n\n" + CollectionsKt.joinToString(partLines, "\n\n", "", "", -1, "...", null);
                    }
                    // A plain-text SEND intent carries the subject and body, and the chooser lets
                    // the user pick the target app.
                    Intent intentPutExtra = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", "potHole trip").putExtra("android.intent.extra.TEXT", str5);
                    cartActivity.startActivity(Intent.createChooser(intentPutExtra, "Share route"));
                }
                return unit;
            case 6:
                // Only the Finish button acts, through DialogActionListener kind 1; Cancel just
                // closes.
                new AlertDialog.Builder(cartActivity).setTitle("Finish trip and save the bill?").setMessage("The cart becomes a trip on the Trips screen, with each store's bill and what you paid.").setPositiveButton("Finish", new DialogActionListener(1, cartActivity)).setNegativeButton("Cancel", null).show();
                return unit;
            default:
                // The command is the single byte 6. It is rendered before resetPlan runs, so the
                // plan is cleared only after the profile has handled it.
                ByteWriter byteWriter = new ByteWriter();
                byteWriter.bytes.write(6);
                cartActivity.renderProfile(byteWriter);
                cartActivity.resetPlan();
                return unit;
        }
    }
}
