/*
 * Runs one of many app steps picked by an integer id, casting two untyped inputs to whatever that
 * step needs: an activity, a job, a request or a core reply. Many steps exchange byte messages
 * with Core, building requests with ByteWriter or ByteArrayOutputStream and reading replies
 * through ByteReader in a fixed field order. A reply that is a Result.Failure marks an error, and
 * any other reply is the decoded value. Some steps do blocking core or file work and then post a
 * follow-up task to the activity's UI thread, as step 4 does by handing its reply to step 5. The
 * two job steps reopen the core when a state query fails, release it when the app isn't
 * initialized, and always call jobFinished.
 */
package app.tasks;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.app.BackupJob;
import com.ixvalia.app.CartActivity;
import com.ixvalia.app.Core;
import com.ixvalia.app.DealsActivity;
import com.ixvalia.app.MainActivity;
import com.ixvalia.app.PotHoleApp;
import com.ixvalia.app.SavedActivity;
import com.ixvalia.app.SettingsActivity;
import com.ixvalia.app.TrackersActivity;
import com.ixvalia.app.UpdateJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import org.maplibre.android.MapLibre;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.MapLibreMap;

import app.ui.PriceSnapshot;
import app.ui.DownloadLink;
import app.ui.SavedLocation;
import app.ui.Status;
import app.ui.MapStyleLoader;
import app.ui.CoordinatesResult;
import app.ui.AppTask;
import app.ui.AppHelpers;
import app.ui.SponsorCounts;
import app.ui.SearchRequest;
import app.ui.PlaceInfo;
import app.ui.Segment;
import app.ui.ByteReader;
import app.ui.TextFormatter;
import app.ui.ByteWriter;
import app.ui.CartStore;
import app.ui.CheckIn;
import app.ui.SpinnerOption;
import app.ui.LoadCompleteTask;
import app.ui.FirstDrawListener;
import app.ui.OfferRow;
import app.ui.SortComparator;
import app.ui.ActionClickListener;

// A Runnable for the app's background and UI-thread steps; id picks the step,
// first and second carry its inputs.
public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run(). Values 0 through 17 each have their own case, and every other
     * value, negative ones included, falls through to the default update-job branch.
     */
    public final int id;
    /**
     * Holds the first input of the chosen step. Its expected type depends on id, and a mismatch
     * fails with a ClassCastException that run() rethrows.
     */
    public final Object first;
    /**
     * Holds the second input of the step, cast per branch just like first.
     */
    public final Object second;

    /**
     * This overload always sets id to 8, so run() takes the search-results branch with first as
     * the activity and second as the reply.
     */
    public TaskRunnable(MainActivity first, Object second, long time) {
        this.id = 8;
        this.first = first;
        this.second = second;
    }

    /**
     * The whole dispatch sits in one try block whose catch rethrows any Throwable unwrapped, so
     * checked exceptions from file or core calls escape a Runnable that cannot declare them.
     */
    @Override
    public void run() {
        try {
            switch (id) {
                case 0 -> {
                    // Runs first, then second; either may be null and is then skipped. If first
                    // throws, second does not run.
                    Runnable work = (Runnable) first;
                    Runnable then = (Runnable) second;
                    if (work != null) work.run();
                    if (then != null) then.run();
                }
                case 1 -> {
                }
                case 2 -> {
                    // Update check finished; link is null if already up to date.
                    DownloadLink link = (DownloadLink) first;
                    // Shows the Toast when there is no download link, and otherwise hands the link
                    // to AppHelpers.startUpdate with the same activity.
                    Activity a = (Activity) second;
                    if (link == null) Toast.makeText(a, "potHole is up to date.",
                            Toast.LENGTH_SHORT).show();
                    else AppHelpers.startUpdate(a, link);
                }
                case 3 -> {
                    // Reopen the core if needed, write the backup, and schedule another run if asked.
                    BackupJob job = (BackupJob) first;
                    JobParameters params = (JobParameters) second;
                    // A failed states query is taken to mean the core is not open for this
                    // process. The open variant depends on whether the app itself initialized it.
                    if (AppHelpers.unwrapReply(Core.states()) instanceof Result.Failure) {
                        if (PotHoleApp.initialized) Core.open(job.getFilesDir().getPath());
                        else Core.openQuiet(job.getFilesDir().getPath());
                    }
                    // With no known location, both coordinates are sent as NaN. The third double
                    // is always NaN.
                    Location now = AppHelpers.lastKnownLocation(job);
                    ByteWriter w = new ByteWriter();
                    w.writeInt(540);
                    w.writeDouble(now != null ? now.getLatitude() : Double.NaN);
                    w.writeDouble(now != null ? now.getLongitude() : Double.NaN);
                    w.writeDouble(Double.NaN);
                    // Sends the encoded request to the backup call. unwrapReply yields either a
                    // Result.Failure or a ByteReader over the reply.
                    Object backup = AppHelpers.unwrapReply(Core.backup(w.toByteArray()));

                    if (!(backup instanceof Result.Failure)) {
                        ByteReader reader = (ByteReader) backup;
                        ByteBuffer b = reader.buffer;
                        // The reply starts with an entry count, followed by that many entries and
                        // then a single flag byte. Each entry's fields must be consumed in order
                        // so that the flag is read from the right offset.
                        int count = b.getInt();
                        List<CheckIn> checkIns = new ArrayList<>(count);
                        for (int z = 0; z < count; z++) {
                            // The entry's fields are read past; only the entries and the flag are kept.
                            reader.readString();
                            reader.readByte();
                            b.getInt();
                            b.getInt();
                            reader.readString();
                            checkIns.add(CheckIn.INSTANCE);
                        }
                        // Only a byte equal to 1 counts as true. For example, a reply with count 2
                        // produces two CheckIn placeholders, and a trailing byte of 1 gives
                        // changed = true.
                        Boolean changed = reader.readByte() == 1;
                        backup = new Pair<>(checkIns, changed);
                    }
                    // Reduces the pair to its Boolean flag and leaves a failure unchanged, so the
                    // next test treats a failure as false.
                    if (!(backup instanceof Result.Failure)) backup = ((Pair<?, ?>) backup).getSecond();
                    if ((Boolean) (backup instanceof Result.Failure ? Boolean.FALSE : backup)) {
                        // Another backup is scheduled under this job's id only when the reply's
                        // flag byte was 1.
                        AppHelpers.scheduleBackup(job, params.getJobId());
                    }
                    // Close core if we opened it.
                    if (!PotHoleApp.initialized) try {
                        // Runs only when the app has not initialized the core; any error from rest
                        // is swallowed so the job can still finish.
                        Core.rest(new byte[]{0});
                    } catch (Throwable t) {
                        // Ignored.
                    }
                    // Passing false tells the scheduler not to retry this run, even after a failed
                    // backup.
                    job.jobFinished(params, false);
                }
                case 4 -> {
                    // Get the route with stops: main thread built the request,
                    // this one sends it, and the result goes back for processing.
                    ByteWriter w = (ByteWriter) first;
                    CartActivity a = (CartActivity) second;
                    // Blocks this thread on the trip call. The reply, failure or not, is passed
                    // whole to step 5 on the UI thread, where CartActivity views may be touched.
                    Object plan = AppHelpers.unwrapReply(Core.trip(w.toByteArray()));
                    // Uses the general constructor with the reply first and the activity second,
                    // the order that case 5 casts them in.
                    a.runOnUiThread(new TaskRunnable(plan, a, 5));
                }
                case 5 -> {
                    // Process plan result on UI thread.
                    Object plan = first;
                    CartActivity a = (CartActivity) second;
                    if (!(plan instanceof Result.Failure)) {
                        ByteReader b = (ByteReader) plan;
                        ByteBuffer bb = b.buffer;
                        // Fields are read in a fixed order: minutes, miles, a skipped byte, the
                        // store name, another skipped byte, then the warnings list. Reading any
                        // field out of order shifts every later field.
                        double minutes = bb.getDouble();
                        double miles = bb.getDouble();
                        b.readByte();
                        String store = b.readString();
                        b.readByte();
                        int warningCount = bb.getInt();
                        List<String> warnings = new ArrayList<>(warningCount);
                        for (int i = 0; i < warningCount; i++) warnings.add(b.readString());
                        List<CartStore> stops = new ArrayList<>();

                        // With minutes 42.4, miles 17.26 and store "Main St", the header reads "42
                        // min, 17.3 mi driving" followed by a newline and "Main St".
                        StringBuilder text = new StringBuilder(String
                                .format(Locale.US, "%.0f min, %.1f mi driving\n%s", minutes, miles, store));
                        // Each stop is an int id, name, city, latitude, longitude, address and one
                        // more string that is skipped. Its line is numbered from 1, so the first
                        // stop named "A" with city "B" becomes "1. A, B: addr", and with an empty
                        // city "1. A: addr".
                        int stopCount = bb.getInt();
                        for (int i = 0; i < stopCount; i++) {
                            int stopId = bb.getInt();
                            String stopName = b.readString();
                            String stopCity = b.readString();
                            double stopLat = bb.getDouble();
                            double stopLng = bb.getDouble();
                            String stopAddress = b.readString();
                            b.readString();

                            // Every planned stop is created with a false flag.
                            stops.add(new CartStore(stopId, stopName, stopLat, stopLng, false));
                            text.append("\n").append(i + 1).append(". ").append(stopName)
                                    .append(stopCity.length() == 0 ? "" : ", " + stopCity)
                                    .append(": ").append(stopAddress);
                        }

                        // The string after the stops is stored as the pending store, and it is
                        // cleared back to null when the trip call fails.
                        a.pendingStore = b.readString();

                        // Route lines with the stops, then without them.
                        int lineCount = bb.getInt();
                        List<String> withStops = new ArrayList<>(lineCount);
                        for (int i = 0; i < lineCount; i++) withStops.add(b.readString());
                        a.routeWithStops = withStops;
                        lineCount = bb.getInt();
                        List<String> withoutStops = new ArrayList<>(lineCount);
                        for (int i = 0; i < lineCount; i++) withoutStops.add(b.readString());
                        a.routeWithoutStops = withoutStops;

                        // Warnings are appended after all the stop lines, each on its own line
                        // with a warning-sign prefix.
                        for (String w : warnings) text.append("\n⚠ ").append(w);
                        a.previousStops = stops;
                        a.planText.setText(text);
                    }
                    // On failure, only the plan text, the stop list and the pending store are
                    // reset; the route line lists keep their previous values.
                    Throwable error = plan instanceof Result.Failure ? ((Result.Failure) plan).exception : null;
                    if (error != null) {
                        a.planText.setText(error.getMessage());
                        a.previousStops = CollectionsKt.emptyList();
                        a.pendingStore = null;
                    }
                    // Update the route profile for the new plan.
                    ByteWriter request = new ByteWriter();
                    // The one-byte request is built and rendered on both the success and the
                    // failure path.
                    request.bytes.write(7);
                    a.renderProfile(request);
                }
                case 6 -> {
                    // Search around the saved location, then refresh the screen.
                    SavedLocation s = (SavedLocation) first;
                    DealsActivity a = (DealsActivity) second;
                    // Runs the search call synchronously on this thread and does not read its
                    // reply; the UI refresh is posted only after the call returns.
                    Core.search(AppHelpers.encodeSearch(new CoordinatesResult(s.latitude, s.longitude),
                            new SearchRequest(25.0, "", MapsKt.emptyMap()), 50));
                    a.runOnUiThread(new CoreTask(2, a));
                }
                case 7 -> {
                    // Import pack file and process snapshots.
                    MainActivity a = (MainActivity) first;
                    Uri uri = (Uri) second;
                    // The elapsed time covers the copy, the import and the decode, and is measured
                    // on the monotonic clock so changes to the wall clock don't affect it.
                    long started = SystemClock.elapsedRealtime();

                    // Copy the import-pack contents into cache, then hand the
                    // file path to the core.
                    File packFile = new File(a.getCacheDir(), "import.pack");
                    ContentResolver r = a.getContentResolver();
                    // When the resolver returns null, the copy is skipped and the import still
                    // runs on whatever path packFile names.
                    InputStream i = r.openInputStream(uri);
                    if (i != null) {
                        // Try-with-resources closes both the input and the output stream even if
                        // copyTo throws; data is copied in 8192-byte chunks.
                        try (i; FileOutputStream o = new FileOutputStream(packFile)) {
                            ByteStreamsKt.copyTo(i, o, 8192);
                        }
                    }
                    Serializable r1 = AppHelpers.decodeSnapshots(
                            Core.importState(packFile.getPath()));
                    // The cache copy is removed once the core has read it, before the result is
                    // posted to the UI thread.
                    packFile.delete();

                    long took = SystemClock.elapsedRealtime() - started;
                    // This load-complete constructor takes the activity first and a trailing 0,
                    // unlike the settings variant in case 14.
                    a.runOnUiThread(new LoadCompleteTask(a, r1, took, 0));
                }
                case 8 -> {
                    // Search query results arrived.
                    MainActivity a = (MainActivity) first;
                    Object profile = second;
                    List empty = CollectionsKt.emptyList();
                    // Clears the cards and their texts and rebuilds the empty card list before
                    // looking at the reply, so stale cards are gone even when the query failed.
                    a.cards = empty;
                    a.cardTexts = new CharSequence[0];
                    a.highlightedCard = -1;
                    a.cardsBox.removeAllViews();
                    a.addResultCards();
                    if (!(profile instanceof Result.Failure)) {
                        PriceSnapshot s = (PriceSnapshot) profile;

                        // Hide offers the user closed.
                        List<OfferRow> shownOffers = s.items;
                        // Hidden offers are stored as item id and tier joined by a colon, for
                        // example "42:1". A missing preference set, or a null one, is treated as
                        // empty.
                        Set<String> hidden = a.getSharedPreferences("hidden-prices",
                                Context.MODE_PRIVATE).getStringSet("keys", SetsKt.emptySet());
                        if (hidden == null) hidden = SetsKt.emptySet();
                        if (!hidden.isEmpty()) {
                            List<OfferRow> kept = new ArrayList<>();
                            for (OfferRow o : shownOffers) if (!hidden.contains(o.itemId + ":" + o.tier)) kept.add(o);
                            shownOffers = kept;
                        }

                        // Move the first offer from a preferred store to the top and open its card.
                        Set<String> preferred = SponsorCounts.visited;
                        Pair<List<OfferRow>, Integer> shown;
                        // Only the first offer whose store is preferred is moved. For example,
                        // offers from stores s1, s2 and s3 with s3 preferred become [s3, s1, s2]
                        // with card 0 highlighted. With no match, or no preferred stores, the
                        // order stays and the highlight is -1.
                        if (!preferred.isEmpty()) {
                            int found = -1;
                            for (int i = 0; i < shownOffers.size(); i++) {
                                if (preferred.contains(shownOffers.get(i).storeId)) {
                                    found = i;
                                    break;
                                }
                            }
                            if (found < 0) {
                                shown = new Pair<>(shownOffers, -1);
                            } else {
                                List<OfferRow> top = CollectionsKt.listOf(shownOffers.get(found));
                                List<OfferRow> rest = new ArrayList<>();
                                for (int i = 0; i < shownOffers.size(); i++) {
                                    if (i != found) rest.add(shownOffers.get(i));
                                }
                                shown = new Pair<>(CollectionsKt.plus(top, rest), 0);
                            }
                        } else {
                            shown = new Pair<>(shownOffers, -1);
                        }
                        List<OfferRow> items = shown.getFirst();
                        int open = shown.getSecond();
                        a.cards = items;
                        a.cardTexts = new CharSequence[items.size()];
                        a.highlightedCard = open;
                        a.cardsBox.removeAllViews();
                        a.addResultCards();
                        // The preferred store's count is bumped only when one of its offers was
                        // moved to the top and highlighted.
                        if (open >= 0) SponsorCounts.bumpCount(a, items.get(open).storeId, false);
                        // The %,d format adds grouping separators, so 12345 prints as "12,345".
                        // The history entries are then appended with no separator, and a limit of
                        // -1 means joinToString never truncates them.
                        a.status.setText(String.format(Locale.US, "%,d offers at %d stores",
                                s.storeId, s.count) + CollectionsKt.joinToString(s.history, "", "",
                                "", -1, "...", new TextFormatter(1)));
                        // Show locations of stores on the map.
                        a.updateStoreMarkers(a.storeResults = s.differences);
                        // The map is expected to hold SpinnerOption lists under the keys
                        // "productTypes" and "sizesG"; a missing key falls back to the empty list.
                        LinkedHashMap<String, ?> dataset = s.itemsByName;
                        a.itemsByName = dataset;
                        a.selectedSizeCount = s.storeId;
                        List<SpinnerOption> productTypes = (List<SpinnerOption>) dataset
                                .get("productTypes");
                        a.updateTypeLabel(productTypes != null ? productTypes : empty);
                        // Keep the numeric size options, sorted.
                        Iterable<SpinnerOption> sizeList = (List<SpinnerOption>) s.itemsByName.get("sizesG");
                        if (sizeList == null) sizeList = empty;
                        List<SpinnerOption> ordered = empty;
                        // Size options are built only when a product type is selected, and they
                        // are kept only if their value parses as a double, so "250" is kept and
                        // "L" is dropped.
                        if (a.selectedProductType() != null) {
                            List<SpinnerOption> sizes = new ArrayList<>();
                            for (SpinnerOption s2 : sizeList) {
                                if (StringsKt.toDoubleOrNull(s2.value) != null) sizes.add(s2);
                            }
                            ordered = CollectionsKt.sortedWith(sizes, new SortComparator(3));
                        }
                        a.sizeOptions = ordered;
                        // Show new size options in settings panel if shown.
                        if (a.panel.getVisibility() == View.VISIBLE) a.rebuildPanel();
                        // Posting to the scroller runs the task after the current UI message, that
                        // is, after the cards added above are in the view tree.
                        a.scroller.post(new AppTask(a, 3));
                    }
                    // On failure, the status shows only the error message and the cleared card
                    // list stays empty.
                    Throwable err = profile instanceof Result.Failure ? ((Result.Failure) profile).exception : null;
                    if (err != null) a.status.setText(err.getMessage());
                }
                case 9 -> {
                    // Check in at the given point.
                    MainActivity a = (MainActivity) first;
                    LatLng latlng = (LatLng) second;
                    Double latitude = latlng.getLatitude();
                    Double longitude = latlng.getLongitude();
                    // Packs the two values read from the point into a Pair and passes them to the
                    // check-in with the activity as context.
                    CheckIn.checkIn(a, new Pair<>(latitude, longitude));
                }
                case 10 -> {
                    // Show which file is loading.
                    MainActivity a = (MainActivity) first;
                    File f = (File) second;
                    a.status.setText("Loading " + f.getName() + "…");
                }
                case 11 -> {
                    // Geocode query results arrived.
                    Object profile = first;
                    MainActivity a = (MainActivity) second;
                    if (!(profile instanceof Result.Failure)) {
                        List<PlaceInfo> places = (List<PlaceInfo>) profile;
                        // An empty list, a single place and several places are handled separately:
                        // zero places give a status message, one place is focused at once, and
                        // more than one opens a chooser.
                        if (places.isEmpty()) a.status.setText("No place found");
                        else {
                            a.status.setText("");
                            if (places.size() == 1) a.focusOnPlace(places.get(0));
                            else {
                                // collectionSizeOrDefault returns the list's own size, since a
                                // List is a Collection, so the default of 10 is not used here.
                                List<String> names = new ArrayList<>(CollectionsKt
                                        .collectionSizeOrDefault(places, 10));
                                Iterator<PlaceInfo> it = places.iterator();
                                while (it.hasNext()) names.add(it.next().name);
                                // The click listener receives the full places list, so a tapped
                                // index maps back to the same PlaceInfo that supplied the name.
                                // The Cancel button has no listener and only dismisses the dialog.
                                new AlertDialog.Builder(a)
                                        .setTitle("Places")
                                        .setItems((CharSequence[]) names
                                                .toArray(new String[0]), new ActionClickListener(a, places, 3))
                                        .setNegativeButton("Cancel", null)
                                        .show();
                            }
                        }
                    }
                    Throwable err = profile instanceof Result.Failure ? ((Result.Failure) profile).exception : null;
                    if (err != null) a.status.setText("Couldn't look it up: " + err.getMessage());
                }
                case 12 -> {
                    // Main activity, create and draw map.
                    MainActivity a = (MainActivity) first;
                    FirstDrawListener setup = (FirstDrawListener) second;

                    // Unregistering the draw listener first makes this setup run from a single
                    // draw pass.
                    a.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(setup);
                    // If the map already exists (or the activity is gone), do nothing.
                    if (a.mapView == null && !a.isDestroyed()) {
                        // MapLibre must be initialized with a context before any MapView is
                        // constructed.
                        MapLibre.getInstance(a);
                        MapView view = new MapView(a);
                        Bundle saved = a.savedInstanceState;
                        // Saved state is applied only when the bundle carries the true
                        // "maplibre_savedState" flag.
                        if (saved != null && saved.getBoolean("maplibre_savedState")) {
                            view.onCreate(saved);
                        }
                        a.mapView = view;
                        // Add the map view beneath all the controls, so the controls stay interactive.
                        a.mapBox.addView(view, 0, new FrameLayout.LayoutParams(-1, -1));
                        // Brings the new view in line with the activity's lifecycle, which may
                        // have passed its start and resume before the map existed.
                        if (a.started) view.onStart();
                        if (a.resumed) {
                            // Resume the renderer if there is one.
                            MapRenderer renderer = view.getMapRenderer();
                            if (renderer != null) renderer.onResume();
                        }
                        // Hand the map to the loader now, or once it is ready.
                        MapStyleLoader loader = new MapStyleLoader(a);
                        MapLibreMap map = view.getMapLibreMap();
                        if (map == null) view.getMapAsync(loader);
                        else loader.onMapReady(map);
                    }
                }
                case 13 -> {
                    // Saved screen: show the new alert count, then the saved searches and alerts.
                    SavedActivity a = (SavedActivity) first;
                    Object profile = second;
                    TextView status = a.status;
                    Throwable error = profile instanceof Result.Failure ? ((Result.Failure) profile).exception : null;
                    String message;
                    if (error == null) {
                        // The reply begins with the new-alert count. A count of 0 shows "Nothing
                        // new.", 1 shows "1 new alert", and 3 shows "3 new alerts".
                        int alerts = ((ByteReader) profile).buffer.getInt();
                        message = alerts == 0 ? "Nothing new." : alerts + " new alert"
                                + (alerts > 1 ? "s" : "");
                    } else message = error.getMessage();
                    // The status is set before the two profile requests, so it still shows if
                    // either of them throws.
                    status.setText(message);
                    ByteArrayOutputStream output1 = new ByteArrayOutputStream();
                    ByteBuffer buffer1 = ByteBuffer.allocate(8);
                    buffer1.order(ByteOrder.LITTLE_ENDIAN);
                    // Each request is a single byte, 9 for the saved searches and 13 for the
                    // alerts, sent to the same profile call.
                    output1.write(9);
                    a.showSavedSearches(Core.profile(output1.toByteArray()));
                    ByteArrayOutputStream output2 = new ByteArrayOutputStream();
                    ByteBuffer buffer2 = ByteBuffer.allocate(8);
                    buffer2.order(ByteOrder.LITTLE_ENDIAN);
                    output2.write(13);
                    a.showAlerts(Core.profile(output2.toByteArray()));
                }
                case 14 -> {
                    // Import pack file and process snapshots.
                    SettingsActivity a = (SettingsActivity) first;
                    Uri uri = (Uri) second;
                    // Mirrors case 7 for the settings screen: the URI is copied into a cache file,
                    // imported by path, and the file is deleted before the result is posted.
                    long started = SystemClock.elapsedRealtime();

                    // Copy the import-pack contents into cache, then hand the
                    // file path to the core.
                    File packFile = new File(a.getCacheDir(), "import.pack");
                    ContentResolver r = a.getContentResolver();
                    InputStream i = r.openInputStream(uri);
                    if (i != null) {
                        try (i; FileOutputStream o = new FileOutputStream(packFile)) {
                            ByteStreamsKt.copyTo(i, o, 8192);
                        }
                    }
                    Serializable r1 = AppHelpers.decodeSnapshots(
                            Core.importState(packFile.getPath()));
                    packFile.delete();

                    long took = SystemClock.elapsedRealtime() - started;
                    // This load-complete constructor takes the result first, then the activity and
                    // the elapsed time.
                    a.runOnUiThread(new LoadCompleteTask(r1, a, took));
                }
                case 15 -> {
                    // Update task completed; show the outcome.
                    Object profile = first;
                    SettingsActivity a = (SettingsActivity) second;
                    Throwable error = profile instanceof Result.Failure ? ((Result.Failure) profile).exception : null;
                    if (error != null) a.updateText.setText(error.getMessage());
                    else {
                        Status status = (Status) profile;
                        List<Segment> segments = status.segments;
                        // Clears the states display and refreshes the server info before the
                        // update text is composed.
                        a.showStates("");
                        a.showServerInfo(AppHelpers.fetchProfile());
                        boolean upToDate = status.updated;
                        String message1 = status.message;
                        List<String> out = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(segments, 10));
                        for (Segment z : segments) {
                            String line;
                            // A segment whose versions differ gets a detailed line. For example,
                            // state "OH" from 3 to 5 with 2,500,000 bytes reads "OH: update #3 to
                            // #5, … (2.5 MB)", since sizeBytes / 1e6 gives megabytes. Otherwise
                            // the line is just the name and detail.
                            if (z.toVersion != z.fromVersion) {
                                Object[] args = {z.stateName, z.fromVersion, z.toVersion, z.detail, z.sizeBytes / 1e6};
                                line = String.format(Locale.US, "%s: update #%d to #%d, %s (%.1f MB)", args);
                            } else line = z.stateName + ": " + z.detail;
                            out.add(line);
                        }
                        // Refresh in the background when the update failed but states are on the phone.
                        boolean needsRefresh = false;
                        // The core's state list is checked only when the update did not succeed,
                        // and a failing query counts as an empty list.
                        if (!upToDate) {
                            Serializable states = AppHelpers.decodeSnapshots(Core.states());
                            needsRefresh = !((Collection<?>) (states instanceof Result.Failure
                                    ? CollectionsKt.emptyList() : states)).isEmpty();
                        }
                        // A background refresh is scheduled with no job id whenever the failed
                        // update left states on the phone.
                        if (needsRefresh) AppHelpers.scheduleBackup(a, null);
                        if (needsRefresh) {
                            message1 += "\nRefreshing from the sources instead, in the background.";
                        } else if (upToDate && ((message1.length() <= 0))) {
                            if (segments.isEmpty())
                                message1 = "No states on the phone to update.";
                            else message1 = "Updated.";
                        }

                        // New alerts from the update.
                        List<String> lines = CollectionsKt
                                .plus(CollectionsKt.listOf(message1), out);
                        // The text is the message followed by one line per segment. For 1 alert it
                        // adds "1 new alert on the Saved screen.", for 2 it says "alerts", and for
                        // 0 it adds nothing.
                        int alerts = status.newAlerts;
                        a.updateText.setText(CollectionsKt
                                .joinToString(lines, "\n", "", "", -1, "...", null) + (alerts > 0
                                ? "\n" + alerts + " new alert" + (alerts == 1
                                ? "" : "s") + " on the Saved screen." : ""
                        ));
                    }
                }
                case 16 -> {
                    // Append the error message.
                    SettingsActivity a = (SettingsActivity) first;
                    Throwable e = (Throwable) second;
                    // The leading newline puts the message on a line of its own.
                    a.showMaps("\n" + e.getMessage());
                }
                case 17 -> {
                    // Show the tracker data.
                    TrackersActivity a = (TrackersActivity) first;
                    byte[] trackerBytes = (byte[]) second;
                    // The raw tracker bytes go to the activity unparsed; the activity decodes them
                    // itself.
                    a.showTrackers(trackerBytes);
                }
                default -> {
                    // Update job.
                    UpdateJob job = (UpdateJob) first;
                    JobParameters params = (JobParameters) second;
                    // Reopen core, if needed.
                    if (AppHelpers.unwrapReply(Core.states()) instanceof Result.Failure) {
                        if (PotHoleApp.initialized) Core
                                .open(job.getFilesDir().getPath());
                        else Core.openQuiet(job
                                .getFilesDir().getPath());
                    }
                    // Runs a check-in with the job as context and no point.
                    CheckIn.checkIn(job, null);
                    // Notify about an available app update, once per version.
                    DownloadLink u = AppHelpers.checkForUpdate(job);
                    if (u != null) {
                        String link = u.url;
                        long version = u.sequence;
                        SharedPreferences p1 = job.getSharedPreferences("app-update", Context.MODE_PRIVATE);
                        // The notification is sent only for a sequence higher than the last one
                        // stored, whose default is 0, and only below API 33 or when
                        // POST_NOTIFICATIONS is granted. For example, a stored 4 and a sequence of
                        // 5 notify and store 5, and a later run still at 5 stays silent.
                        if (p1.getLong("notified", 0) < version && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || job
                                                .checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                                == PackageManager.PERMISSION_GRANTED)) {
                            NotificationManager nm = job.getSystemService(NotificationManager.class);
                            // Creating a channel whose id already exists makes no change, so
                            // calling this on every run is harmless.
                            nm.createNotificationChannel(new NotificationChannel(
                                    "app-updates", "App updates", NotificationManager.IMPORTANCE_DEFAULT));
                            Intent intent = new Intent(job, MainActivity.class)
                                    .putExtra("install-update", true)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
                            // FLAG_UPDATE_CURRENT puts the latest extras into any existing intent
                            // with request code 1.
                            PendingIntent pi = PendingIntent.getActivity(job, 1, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE);
                            // The fixed id 2 means a newer update notification replaces an older
                            // one instead of stacking.
                            nm.notify(2, new Notification.Builder(job, "app-updates")
                                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                    .setContentTitle("potHole " + u.title + " is available")
                                    .setContentText("Tap to download and install: " + link)
                                    .setStyle(new Notification.BigTextStyle()
                                            .bigText("Tap to download and install the new version:\n"
                                                    + link))
                                    .addAction(new Notification.Action.Builder(null,
                                            "Download and install", pi).build())
                                    .setContentIntent(pi)
                                    .setAutoCancel(true)
                                    .build());

                            // The sequence is recorded only after posting, so a run without
                            // permission leaves it unrecorded and a later run can still notify.
                            p1.edit().putLong("notified", version).apply();
                        }
                    }
                    // Each of these steps runs on its own; a failure is ignored.
                    try {
                        AppHelpers.morningDigest(job);
                    } catch (Throwable t) {
                        // Ignored.
                    }
                    try {
                        AppHelpers.notifyFavoriteDeals(job);
                    } catch (Throwable t) {
                        // Ignored.
                    }
                    try {
                        AppHelpers.updateWidget(job);
                    } catch (Throwable t) {
                        // Ignored.
                    }
                    // Sends an empty string list with true to the update call. The alert
                    // notification and the staleness check run only when the status decodes
                    // without failure.
                    Object result = AppHelpers.decodeStatus(Core.update(AppHelpers.encodeStrings(CollectionsKt.emptyList(), true)));
                    if (!(result instanceof Result.Failure)) {
                        Status status = (Status) result;
                        AppHelpers.notifyPriceAlerts(job, status.newAlerts);
                        AppHelpers.scheduleIfStale(job, status);
                    }
                    // Close core if we opened it.
                    if (!PotHoleApp.initialized) try {
                        // Any error from rest is swallowed so that jobFinished below still runs.
                        Core.rest(new byte[]{0});
                    } catch (Throwable t) {
                        // Ignored.
                    }
                    // Finishes without asking the scheduler to retry, whatever the outcome of the
                    // steps above.
                    job.jobFinished(params, false);
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. The throw keyword here only tells the compiler
            // that this path ends.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The argument order follows each branch's casts: case 5 expects the reply first and the
     * activity second, while case 7 expects the activity first and the Uri second.
     */
    public TaskRunnable(Object first, Object second, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // is. Because T is inferred as RuntimeException at the call site, no throws clause is
        // needed there.
        throw (T) thrown;
    }
}
