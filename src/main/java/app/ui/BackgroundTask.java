/*
 * Carries out one of several steps, picked by kind, for updates, the store comparison, map camera
 * moves, map downloads and state downloads, reading its inputs from four untyped slots. Some steps
 * chain together. The default step calls Core.update on its own thread and posts a kind 7 task to
 * the UI thread, which passes the result text and the Status to two callbacks. Kind 4 either
 * searches at once or first asks the server for a missing state, and kind 3 moves the camera
 * before loading a state. Each step casts the slots to the types it expects, so a constructor call
 * must fill them in the layout its kind reads.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;
import com.ixvalia.app.SettingsActivity;

import kotlin.Result.Failure;
import base.ResultKt;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import support.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.camera.CameraUpdateFactory.CameraBoundsUpdate;
import org.maplibre.android.camera.CameraUpdateFactory.CameraPositionUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

/**
 * Runnable shared by several UI and background steps; {@code kind} picks the step
 * and the four captured values are read according to it.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 7 have their own cases, and any other value runs
     * the default step.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Assigns slots by name, but the argument order differs from the field order: the second
     * argument goes to third and the third goes to second.
     */
    public BackgroundTask(Object first, Object third, Object second, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * Parameter order matches the slots that kind 6 and the default step read: a serializable
     * value (request bytes or a state name), the activity, a callback and one more value.
     */
    public BackgroundTask(Serializable serializable, Activity activity, Function1 callback, Object value, int kind) {
        this.kind = kind;
        this.first = serializable;
        this.second = activity;
        this.third = callback;
        this.fourth = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        Object found = null;
        // Kind 7 sends this text unchanged when neither the server nor the state entry gives a
        // message, so the callback then receives an empty string.
        String text = "";
        switch (kind) {
            case 0: {
                // Kind 0: the dialog closes in both outcomes. Slot three holds the result, and
                // only a failure opens the link's URL.
                AlertDialog alertDialog = (AlertDialog) first;
                Activity activity = (Activity) second;
                DownloadLink downloadLink = (DownloadLink) fourth;
                alertDialog.dismiss();
                // A non-null throwable marks a failed result.
                Throwable error = ResultKt.exceptionOrNull(third);
                if (error != null) {
                    // Duration 1 is Toast.LENGTH_LONG. The ACTION_VIEW intent hands the URL to
                    // whatever app handles it.
                    Toast.makeText(activity, "Couldn't update in the app (" + error.getMessage() + "); opening the download in the browser.", 1).show();
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadLink.url)));
                }
                return;
            }
            case 1: {
                // Kind 1 compares two stores: slot two gives the first store, slot four the
                // second, and slot three holds the snapshot result.
                MainActivity mainActivity = (MainActivity) first;
                OfferRow offerRow = (OfferRow) second;
                StorePoint otherStore = (StorePoint) fourth;
                Throwable error = ResultKt.exceptionOrNull(third);
                // On failure only the status line changes. The status view must already be set,
                // otherwise UninitializedPropertyAccessException is raised.
                if (error != null) {
                    TextView textView = mainActivity.status;
                    if (textView != null) {
                        textView.setText(error.getMessage());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                } else {
                    List kinds = MainActivity.dealKinds;
                }
                // The comparison runs only for a successful result, whose value is the
                // PriceSnapshot itself.
                if (!(third instanceof Failure)) {
                    PriceSnapshot priceSnapshot = (PriceSnapshot) third;
                    int firstStoreId = offerRow.storeId;
                    String firstStore = offerRow.store;
                    int secondStoreId = otherStore.id;
                    String secondStore = otherStore.name;
                    List items = priceSnapshot.items;
                    // Each store goes through three steps: keep the rows with that store id, group
                    // them by normalized search key in first-seen order, then take each group's
                    // lowest price. Example: two rows for one key priced 3.49 and 2.99 give 2.99
                    // for that key.
                    ArrayList firstRows = new ArrayList();
                    for (Object row : items) {
                        if (((OfferRow) row).storeId == firstStoreId) {
                            firstRows.add(row);
                        }
                    }
                    LinkedHashMap firstGroups = new LinkedHashMap();
                    for (Object row : firstRows) {
                        String searchKey = MainActivity.normalizeSearchKey((OfferRow) row);
                        Object group = firstGroups.get(searchKey);
                        if (group == null) {
                            group = new ArrayList();
                            firstGroups.put(searchKey, group);
                        }
                        ((List) group).add(row);
                    }
                    LinkedHashMap firstPrices = new LinkedHashMap(MapsKt.mapCapacity(firstGroups.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) firstGroups.entrySet()) {
                        Object key = entry.getKey();
                        Iterator iterator = ((Iterable) entry.getValue()).iterator();
                        if (iterator.hasNext()) {
                            double lowest = ((OfferRow) iterator.next()).price;
                            while (iterator.hasNext()) {
                                lowest = Math.min(lowest, ((OfferRow) iterator.next()).price);
                            }
                            firstPrices.put(key, lowest);
                        } else {
                            throw new NoSuchElementException();
                        }
                    }
                    // The second store goes through the same three steps. Both passes must stay
                    // alike so that both price maps use the same keys.
                    ArrayList secondRows = new ArrayList();
                    for (Object row : items) {
                        if (((OfferRow) row).storeId == secondStoreId) {
                            secondRows.add(row);
                        }
                    }
                    LinkedHashMap secondGroups = new LinkedHashMap();
                    for (Object row : secondRows) {
                        String searchKey = MainActivity.normalizeSearchKey((OfferRow) row);
                        Object group = secondGroups.get(searchKey);
                        if (group == null) {
                            group = new ArrayList();
                            secondGroups.put(searchKey, group);
                        }
                        ((List) group).add(row);
                    }
                    LinkedHashMap secondPrices = new LinkedHashMap(MapsKt.mapCapacity(secondGroups.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) secondGroups.entrySet()) {
                        Object key = entry.getKey();
                        Iterator iterator = ((Iterable) entry.getValue()).iterator();
                        if (iterator.hasNext()) {
                            double lowest = ((OfferRow) iterator.next()).price;
                            while (iterator.hasNext()) {
                                lowest = Math.min(lowest, ((OfferRow) iterator.next()).price);
                            }
                            secondPrices.put(key, lowest);
                        } else {
                            throw new NoSuchElementException();
                        }
                    }
                    Set firstKeys = firstPrices.keySet();
                    Set secondKeys = secondPrices.keySet();
                    Intrinsics.checkNotNullParameter(firstKeys, "<this>");
                    Intrinsics.checkNotNullParameter(secondKeys, "other");
                    // Collects the keys priced at both stores, in the order the first store's rows
                    // first used them. Copying the key set before retainAll leaves firstPrices
                    // untouched, since a keySet is a live view of its map.
                    LinkedHashSet common = new LinkedHashSet(firstKeys);
                    common.retainAll(secondKeys);
                    ArrayList triples = new ArrayList(CollectionsKt.collectionSizeOrDefault(common, 10));
                    for (String key : (LinkedHashSet<String>) common) {
                        // Each triple holds the key, the first store's lowest price and the second
                        // store's lowest price.
                        triples.add(new Triple(key, MapsKt.getValue(firstPrices, key), MapsKt.getValue(secondPrices, key)));
                    }
                    // Both counts and the listed lines use this sorted order.
                    List sorted = CollectionsKt.sortedWith(triples, new SortComparator(2));
                    int firstCheaper;
                    if (sorted.isEmpty()) {
                        firstCheaper = 0;
                    } else {
                        Iterator counter = sorted.iterator();
                        firstCheaper = 0;
                        while (counter.hasNext()) {
                            Triple triple = (Triple) counter.next();
                            // Counts the products where the first store's price is strictly lower.
                            // A count that wraps below zero raises ArithmeticException.
                            if (((Number) triple.getSecond()).doubleValue() < ((Number) triple.getThird()).doubleValue() && (firstCheaper = firstCheaper + 1) < 0) {
                                throw new ArithmeticException("Count overflow has happened.");
                            }
                        }
                    }
                    int secondCheaper;
                    if (sorted.isEmpty()) {
                        secondCheaper = 0;
                    } else {
                        Iterator counter = sorted.iterator();
                        secondCheaper = 0;
                        while (counter.hasNext()) {
                            Triple triple = (Triple) counter.next();
                            // Mirror count for the second store. Equal prices fall into neither
                            // count.
                            if (((Number) triple.getThird()).doubleValue() < ((Number) triple.getSecond()).doubleValue() && (secondCheaper = secondCheaper + 1) < 0) {
                                throw new ArithmeticException("Count overflow has happened.");
                            }
                        }
                    }
                    // Each triple becomes one line through ResultHandler, which gets both store
                    // names; the lines are joined by newlines.
                    String lines = CollectionsKt.joinToString(sorted, "\n", "", "", -1, "...", new ResultHandler(firstStore, secondStore, 1));
                    String summary;
                    if (sorted.isEmpty()) {
                        summary = "No products found at both stores.";
                    } else {
                        Locale locale = Locale.US;
                        // Locale.US fixes the number formatting whatever the device locale is. The
                        // "same" count is derived: 12 shared products, with 5 cheaper at the first
                        // store and 4 at the second, leave 12 - 5 - 4 = 3 at equal price.
                        summary = String.format(locale, "%d products at both. %s is cheaper on %d, %s on %d, the same on %d. Biggest differences first.\n\n", Arrays.copyOf(new Object[]{Integer.valueOf(sorted.size()), firstStore, Integer.valueOf(firstCheaper), secondStore, Integer.valueOf(secondCheaper), Integer.valueOf((sorted.size() - firstCheaper) - secondCheaper)}, 6));
                    }
                    // The report can be long, so the text view sits in a ScrollView. Padding is 16
                    // dp left and right and 8 dp top and bottom, converted to pixels for this
                    // activity.
                    ScrollView scrollView = new ScrollView(mainActivity);
                    TextView textView2 = new TextView(mainActivity);
                    textView2.setText(summary + lines);
                    textView2.setTextSize(15.0f);
                    ExecutorService executorService = ViewHelpers.executor;
                    textView2.setTextColor(ViewHelpers.getTextColor());
                    textView2.setPadding(ViewHelpers.dpToPx(mainActivity, 16), ViewHelpers.dpToPx(mainActivity, 8), ViewHelpers.dpToPx(mainActivity, 16), ViewHelpers.dpToPx(mainActivity, 8));
                    scrollView.addView(textView2);
                    new AlertDialog.Builder(mainActivity).setTitle(firstStore + " and " + secondStore).setView(scrollView).setPositiveButton("Close", null).show();
                    // Clears any earlier status message once the dialog is showing.
                    TextView textView3 = mainActivity.status;
                    if (textView3 != null) {
                        textView3.setText("");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                }
                return;
            }
            case 2: {
                // Kind 2 shows the looked-up home place. Slot three is null when the lookup
                // failed, and slot two is the name that was asked for.
                MainActivity mainActivity = (MainActivity) first;
                PlaceInfo placeInfo = (PlaceInfo) third;
                String place = (String) second;
                UiTask uiTask = (UiTask) fourth;
                TextView textView = mainActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                } else if (placeInfo != null) {
                    textView.setText(Strings.join("Home: ", placeInfo.name, ", 35 miles around."));
                    // Without a map, the status text still updates and the camera step is skipped.
                    org.maplibre.android.maps.MapLibreMap map = mainActivity.mapLibreMap;
                    if (map != null) {
                        LatLng latLng = new LatLng(placeInfo.lat, placeInfo.lng);
                        // The camera targets the place's coordinates at zoom 8.5. The two -1.0
                        // values and the null padding are passed unchanged.
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 8.5d, -1.0d, -1.0d, null));
                        map.moveCamera(update);
                    }
                    // The follow-up task runs in both outcomes, after the status text is set.
                    uiTask.invoke();
                    return;
                } else {
                    textView.setText(Strings.join("Couldn't look up ", place, ": set it in Settings."));
                    uiTask.invoke();
                    return;
                }
            }
            case 3: {
                // Kind 3 fits the camera to a found place, then loads its state. Slot one is the
                // nullable place, slot three the activity and slot four the state to load.
                PlaceInfo placeInfo = (PlaceInfo) first;
                MainActivity mainActivity = (MainActivity) third;
                String place = (String) second;
                String state = (String) fourth;
                if (placeInfo == null) {
                    TextView textView = mainActivity.status;
                    if (textView != null) {
                        textView.setText("Couldn't find " + place + " on the map");
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                List kinds = MainActivity.dealKinds;
                // The box is read as west, south, east and north at indexes 0 to 3.
                double[] box = placeInfo.box;
                TextView textView = mainActivity.status;
                if (textView != null) {
                    textView.setText("");
                    org.maplibre.android.maps.MapLibreMap map = mainActivity.mapLibreMap;
                    if (map != null) {
                        // Scans the four box values. The first NaN ends the scan and uses the
                        // point fallback, so the bounds branch is reached only when all four
                        // values are real. Example: a box with NaN at index 2 stops at corner 2.
                        int corner = 0;
                        while (true) {
                            if (corner < 4) {
                                if (!Double.isNaN(box[corner])) {
                                    corner++;
                                } else {
                                    // Without a complete box, center on the point instead.
                                    LatLng latLng = new LatLng(placeInfo.lat, placeInfo.lng);
                                    map.animateCamera(new CameraPositionUpdate(latLng, -1.0d, -1.0d, -1.0d, -1.0d, -1.0d, 6.0d, null));
                                    break;
                                }
                            } else {
                                LatLngBounds.Companion companion = LatLngBounds.Companion;
                                double north = box[3];
                                double east = box[2];
                                double south = box[1];
                                double west = box[0];
                                companion.getClass();
                                // validate is called on the four edges before LatLngBounds is
                                // built from them.
                                LatLngBounds.Companion.validate(north, east, south, west);
                                map.animateCamera(new CameraBoundsUpdate(new LatLngBounds(north, east, south, west)));
                                break;
                            }
                        }
                        // State loading starts only after the camera call and only when a map
                        // exists. With no map, the method returns without loading.
                        mainActivity.executor.execute(new StateLoader(mainActivity, state, 1));
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            case 4: {
                // Kind 4 decides how to search. Slot one is the wanted state (null means none in
                // particular), slot three holds the states already on the phone and slot four
                // holds the request.
                String state = (String) first;
                Set states = (Set) third;
                MainActivity mainActivity = (MainActivity) second;
                byte[] request = (byte[]) fourth;
                List kinds = MainActivity.dealKinds;
                // Searches at once when no state is named or its data is already present.
                if (state == null || states.contains(state)) {
                    mainActivity.runSearch(request);
                } else {
                    // Otherwise the status callback first shows a waiting message. FetchStatesTask
                    // then runs on the shared executor with the handler and task that carry the
                    // request forward.
                    StatusCallback statusCallback = new StatusCallback(mainActivity, 0);
                    UiTask uiTask = new UiTask(mainActivity, request, 0);
                    ResultHandler resultHandler = new ResultHandler(mainActivity, request, 0);
                    statusCallback.invoke(state.concat(" isn't on the phone yet. Asking the server…"));
                    ViewHelpers.executor.execute(new FetchStatesTask(mainActivity, statusCallback, state, resultHandler, uiTask));
                }
                return;
            }
            case 5: {
                // Kind 5 offers the server's maps. Slot one lists the map names, slot two the
                // user's own states and slot four each map's size in bytes.
                List maps = (List) first;
                SettingsActivity settingsActivity = (SettingsActivity) third;
                Set ownStates = (Set) second;
                Map sizes = (Map) fourth;
                // An empty list means nothing is left to offer, so a message replaces the dialog.
                if (maps.isEmpty()) {
                    settingsActivity.showMaps("\nEvery map the server has is on the phone.");
                    return;
                }
                int size = maps.size();
                boolean[] checked = new boolean[size];
                // Pre-ticks each map that is one of the user's states. Position i here matches
                // label i below.
                for (int position = 0; position < size; position++) {
                    checked[position] = ownStates.contains(maps.get(position));
                }
                ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(maps, 10));
                for (Object name : maps) {
                    Object[] args = new Object[3];
                    args[0] = name;
                    Object bytes = MapsKt.getValue(sizes, name);
                    // Sizes are shown in decimal megabytes, rounded by %.0f. Example: 123,456,789
                    // bytes gives 123.456789 and the label "name (123 MB)", with ", your state"
                    // added for the user's own states.
                    args[1] = Double.valueOf(((Number) bytes).doubleValue() / 1000000.0d);
                    args[2] = ownStates.contains(name) ? ", your state" : "";
                    labels.add(String.format(Locale.US, "%s (%.0f MB)%s", Arrays.copyOf(args, 3)));
                }
                // The same checked array goes to both the multi-choice listener and the Download
                // listener, so the Download listener reads the ticks as changed in the dialog.
                new AlertDialog.Builder(settingsActivity).setTitle("Maps to download").setMultiChoiceItems((CharSequence[]) labels.toArray(new String[0]), checked, new MultiChoiceListener(checked, 2)).setPositiveButton("Download", new DialogActionListener2(settingsActivity, maps, checked, 6)).setNegativeButton("Cancel", new DialogActionListener(4, settingsActivity)).show();
                return;
            }
            case 6: {
                // Kind 6 fetches tracker listings. Core.trackers and the decoding run on the
                // thread running this task, and only the result is posted to the UI thread along
                // with the callback and state.
                byte[] request = (byte[]) first;
                Activity activity = (Activity) second;
                Function1 callback = (Function1) third;
                String state = (String) fourth;
                Object listings = AppHelpers.decodeListings(Core.trackers(request));
                activity.runOnUiThread(new ActionRunnable(callback, listings, state, 7));
                return;
            }
            case 7: {
                // Kind 7 reports a state download result. The default step builds it with the
                // slots set to callback, state, result and result handler.
                Function1 callback = (Function1) first;
                String state = (String) second;
                Function1 onResult = (Function1) fourth;
                Throwable error = ResultKt.exceptionOrNull(third);
                // On failure the status callback gets the error message, or an empty string when
                // the message is null.
                if (error != null) {
                    String message = error.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    callback.invoke(message);
                }
                if (!(third instanceof Failure)) {
                    Status cloudResult = (Status) third;
                    // Finds the first entry for this state. found stays null when the server lists
                    // none.
                    Iterator iterator = cloudResult.segments.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (((Segment) next).code.equals(state)) {
                            found = next;
                            break;
                        }
                    }
                    Segment entry = (Segment) found;
                    if (entry != null) {
                        long seq = entry.toVersion;
                        // A new download is reported when seq is positive and differs from
                        // fromVersion. Example: seq 12 after 11 gives "<state> downloaded (update
                        // #12).", while 12 after 12, or a seq of 0, falls through to the messages.
                        if (seq > 0 && seq != entry.fromVersion) {
                            text = state + " downloaded (update #" + seq + ").";
                            callback.invoke(text);
                            onResult.invoke(cloudResult);
                            return;
                        }
                    }
                    // The fallback text prefers a non-empty server message, then the entry's own
                    // message, and otherwise keeps the empty default.
                    String serverMessage = cloudResult.message;
                    if (serverMessage.length() != 0) {
                        text = serverMessage;
                    } else if (entry != null) {
                        text = entry.detail;
                    }
                    // Both paths send the text before passing the Status on.
                    callback.invoke(text);
                    onResult.invoke(cloudResult);
                    return;
                }
                return;
            }
            default: {
                // Default step: looks up the state, calls Core.update on the current thread, then
                // posts a kind 7 task to the UI thread.
                String state = (String) first;
                Activity activity = (Activity) second;
                Function1 onStatus = (Function1) third;
                Function1 onResult = (Function1) fourth;
                Object status = AppHelpers.decodeStatus(Core.update(AppHelpers.encodeStrings(CollectionsKt.listOf(state), true)));
                // Uses the six-argument constructor, so status lands in third, onStatus in first,
                // state in second and onResult in fourth, which is the layout kind 7 reads.
                activity.runOnUiThread(new BackgroundTask(status, onStatus, state, onResult, 7, false));
                return;
            }
        }
    }

    /**
     * Parameter order is third, first, second, fourth. The trailing boolean is not stored; it only
     * selects this overload.
     */
    public BackgroundTask(Object third, Object first, Object second, Object fourth, int kind, boolean reordered) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
    }
}
