/*
 * Builds the settings screen entirely in code and fills it from Core replies and shared
 * preferences. onCreate creates every widget, stores it in a field, stacks the views in a
 * scrolling column under a nav bar, then calls applyProfile, showStates, showServerInfo, showMaps
 * and showHome to fill the sections. Each show method reads its widget fields and throws if they
 * are still null, so none may run before onCreate has built them. onResume posts refreshTask to
 * the main-thread handler and onPause removes any pending run of it, so that task only runs while
 * the screen is in the foreground. Button presses and a picked state file are passed to
 * SettingsActions, HiddenPricesResetListener and TaskRunnable.
 */
package com.ixvalia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import builders.ViewList;


import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.tasks.TaskRunnable;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import refresh.RefreshTask;

import app.ui.MapApp;
import app.ui.SettingsActions;
import app.ui.ViewHelpers;
import app.ui.HiddenPricesResetListener;
import app.ui.SavedLocation;
import app.ui.ServerReport;
import app.ui.StoreBrand;
import app.ui.AppHelpers;
import app.ui.ByteReader;
import app.ui.TextFormatter;
import app.ui.CheckChangeHandler;

import kotlin.Pair;

import kotlin.Result.Failure;

import base.ResultKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

/**
 * The settings screen: which price counts, the deals and discounts, the states on the phone,
 * the server to update from, the map app, the home area and the offline maps.
 */
public final class SettingsActivity extends Activity {

    /**
     * Zero, used as the "nothing there" bound for string lengths, lastUpdate and the seconds left
     * in showUpdateTimer.
     */
    public static final int UNSET = 0;
    public static final int Companion = 0;

    /**
     * Each pair is a key and its label. The list order is the spinner order: onCreate fills the
     * spinner with the labels, and applyProfile turns a saved key back into a position by
     * searching this list.
     */
    public final List<Pair<String, String>> BASIS_OPTIONS = CollectionsKt.listOf(new Pair[] {
            new Pair("best", "Best: sale price, my discounts and deals I qualify for"),
            new Pair("sale", "The menu's price"),
            new Pair("regular", "Regular price (ignore sales)") });

    /**
     * Each pair is a deal key and its checkbox label. The index of each entry must match the
     * checkbox at the same index in discountBoxes, because applyProfile ticks boxes by position.
     */
    public final List<Pair<String, String>> dealTypes = CollectionsKt.listOf(new Pair[] {
            new Pair("veteran", "Veterans and military"),
            new Pair("senior", "Seniors"),
            new Pair("first_time", "First-time patients"),
            new Pair("industry", "Industry workers"),
            new Pair("student", "Students"),
            new Pair("medical", "Medical card holders") });

    /**
     * Set in onCreate, so it is null before that and applyProfile throws if run earlier.
     */
    public Spinner basisSpinner;
    /**
     * One box per dealType, in the same order, built in onCreate.
     */
    public ArrayList<CheckBox> discountBoxes;
    /** The discounts, as read from the profile blob. */
    public ArrayList<StoreBrand> discounts = new ArrayList();
    /**
     * Read-only labels made in onCreate. The show methods write into them and check them for null
     * first.
     */
    public TextView discountsText, statesText, status, timerText, updateText, mapsText, navText,
            homeText;
    /**
     * Home ZIP and radius fields. showHome overwrites them only while they lack focus, so text the
     * user is typing is not replaced.
     */
    public EditText homeZip, homeMiles;
    /** Miles around the phone to refresh when the server can't be reached. */
    public EditText backupMiles;
    /**
     * Server address field. showServerInfo always updates the hint but sets the text only when the
     * field lacks focus.
     */
    public EditText server;
    /** The last fetched snapshot of the update state, for the countdown display. */
    public ServerReport lastUpdateInfo;
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread and may touch the widgets.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on resume and removed on pause.
     */
    public final RefreshTask refreshTask = new RefreshTask(2, this);

    /**
     * Converts a past millisecond timestamp to a rough label using whole minutes. Under 1 minute
     * gives "just now", and a future time also lands there because its minute count is negative.
     * Under 60 minutes gives minutes, and under 2880 minutes (48 hours) gives whole hours, so 90
     * minutes is "1 h ago" and 47 hours is "47 h ago". From 2880 minutes on it gives whole days,
     * so 3000 minutes is "2 days ago".
     */
    public static String timeAgo(final long when) {
        final long min = (System.currentTimeMillis() - when) / 60000;
        if (min < 1) {
            return "just now";
        }
        if (min < 60) {
            return min + " min ago";
        }
        if (min < 2880) {
            return (min / 60) + " h ago";
        }
        return (min / 1440) + " days ago";
    }

    /** Decodes the profile blob [basis][deals: int count + strings][discounts] into the screen;
     *  a bad reply shows its error in the status line. */
    public final void applyProfile(final byte[] reply) {
        // unwrapReply returns either a ByteReader over the reply or a failure, and exceptionOrNull
        // tells the two apart.
        final Object decoded = AppHelpers.unwrapReply(reply);
        final Throwable error = ResultKt.exceptionOrNull(decoded);
        if (error == null) {
            final ByteReader r = (ByteReader) decoded;
            // b is the reader's own buffer, so readString and getInt advance the same position.
            // Every read below must therefore follow the blob's field order exactly.
            final ByteBuffer b = r.buffer;
            final String basis = r.readString();
            final Spinner spinner = basisSpinner;
            if (spinner == null) {
                Intrinsics.throwUninitializedPropertyAccessException("basis");
                throw null;
            }
            // Linear search for the saved basis key. position ends as the index of the match, or
            // -1 when no option has that key.
            final Iterator<Pair<String, String>> i = BASIS_OPTIONS.iterator();
            int position = 0;
            while (true) {
                if (!i.hasNext()) {
                    position = -1;
                    break;
                }
                if (Intrinsics.areEqual(i.next().getFirst(), basis)) {
                    break;
                }
                position = position + 1;
            }
            // An unknown or missing key falls back to position 0, the first option. A saved
            // "regular" gives 2.
            spinner.setSelection(position < 0 ? 0 : position);
            // An int count comes first, then that many strings. A count of 0 leaves the deal set
            // empty and clears every box.
            final int dealCount = b.getInt();
            final ArrayList<String> dealList = new ArrayList(dealCount);
            for (int d = 0; d < dealCount; d++) {
                dealList.add(r.readString());
            }
            // A set makes the membership test per checkbox independent of order and duplicates in
            // the blob.
            final Set deals = CollectionsKt.toSet(dealList);
            int index = 0;
            // Walks dealTypes and checks the box at the same index when its key is in the saved
            // set. The negative-index check only guards against the counter overflowing.
            for (final Object o : dealTypes) {
                final int idx = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                final Pair<String, String> pair = (Pair<String, String>) o;
                final String key = pair.getFirst();
                final ArrayList<CheckBox> boxes = discountBoxes;
                if (boxes == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("boxes");
                    throw null;
                }
                boxes.get(index).setChecked(deals.contains(key));
                index = idx;
            }
            // Each discount entry is an int, a string and a double. Java evaluates the constructor
            // arguments left to right, which keeps the reads in that order.
            int count = b.getInt();
            ArrayList<StoreBrand> out = new ArrayList(count);
            while (count-- > 0) {
                out.add(new StoreBrand(b.getInt(), r.readString(), b.getDouble()));
            }
            // Replaces the whole list instead of appending, so calling this again does not
            // duplicate entries.
            discounts = out;
            showDiscounts();
            return;
        }
        // On a bad reply only the status line changes. The spinner, boxes and discounts keep
        // whatever they showed before.
        TextView statusView = status;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
        statusView.setText(error.getMessage());
    }

    /**
     * Shows one discount per line, formatted by TextFormatter(7), or "None" when the list is
     * empty.
     */
    public final void showDiscounts() {
        final TextView discountsWidget = discountsText;
        if (discountsWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("discountsText");
            throw null;
        }
        discountsWidget.setText(discounts.isEmpty() ? "None" : CollectionsKt.joinToString(this.discounts, "\n", "", "", -1, "...", new TextFormatter(7)));
    }

    /** Shows the saved home area from the "roads" preferences. */
    public final void showHome(final String suffix) {
        // A stored "zip" is what marks a home area as saved. Without it, saved stays null and the
        // defaults below apply.
        final SharedPreferences store = getSharedPreferences("roads", 0);
        final String zip = store.getString("zip", null);
        final SavedLocation saved;
        if (zip == null) {
            saved = null;
        } else {
            // The label falls back to the ZIP itself. Latitude and longitude default to 0 and the
            // radius to 35 miles.
            final String label = store.getString("label", zip);
            Intrinsics.checkNotNull(label);
            saved = new SavedLocation(zip, label,
                    (double) store.getFloat("lat", 0.0f), (double) store.getFloat("lon", 0.0f),
                    (double) store.getFloat("miles", 35.0f));
        }
        if (saved != null) {
            final EditText zipWidget = homeZip;
            if (zipWidget == null) {
                Intrinsics.throwUninitializedPropertyAccessException("homeZip");
                throw null;
            }
            // Overwrite the ZIP only when the user is not editing it.
            if (!zipWidget.hasFocus()) {
                final TextView zipView = homeZip;
                if (zipView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("homeZip");
                    throw null;
                }
                zipView.setText(saved.zip);
            }
        }
        final TextView milesWidget = homeMiles;
        if (milesWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("homeMiles");
            throw null;
        }
        if (!milesWidget.hasFocus()) {
            final TextView milesView = homeMiles;
            if (milesView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("homeMiles");
                throw null;
            }
            // The radius is shown without a trailing ".0", so 35.0 shows as "35" and 12.5 stays
            // "12.5". With no saved home the field still gets 35.
            milesView.setText(StringsKt.removeSuffix(String.valueOf(saved != null ? saved.miles : 35.0), ".0"));
        }
        // For example, "label, 35 miles around", or "Not set." with nothing saved. The caller's
        // suffix is appended in both cases.
        final String summary =
                saved == null ? "Not set."
                        : String.format(Locale.US, "%s, %s miles around",
                                Arrays.copyOf(new Object[] { saved.label,
                                    StringsKt.removeSuffix(String.valueOf(saved.miles), ".0") }, 2));
        final TextView homeWidget = homeText;
        if (homeWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("homeText");
            throw null;
        }
        homeWidget.setText(summary + suffix);
    }

    /**
     * The argument is either a failure or a ServerReport.
     */
    public final void showServerInfo(final Object failureOrReport) {
        final Throwable error = ResultKt.exceptionOrNull(failureOrReport);
        if (error == null) {
            final ServerReport info = (ServerReport) failureOrReport;
            // Kept for showUpdateTimer, which needs nextUpdate and lastUpdate for its countdown.
            lastUpdateInfo = info;
            final EditText serverField = server;
            if (serverField == null) {
                Intrinsics.throwUninitializedPropertyAccessException("server");
                throw null;
            }
            final String hint = info.hint;
            final String lastError = info.lastError;
            final long lastUpdate = info.lastUpdate;
            serverField.setHint(hint);
            final EditText serverFocus = server;
            if (serverFocus == null) {
                Intrinsics.throwUninitializedPropertyAccessException("server");
                throw null;
            }
            if (!serverFocus.hasFocus()) {
                final TextView serverWidget = server;
                if (serverWidget == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("server");
                    throw null;
                }
                serverWidget.setText(info.server);
            }
            final EditText backupFocus = backupMiles;
            if (backupFocus == null) {
                Intrinsics.throwUninitializedPropertyAccessException("backupMiles");
                throw null;
            }
            if (!backupFocus.hasFocus()) {
                final TextView backupView = backupMiles;
                if (backupView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backupMiles");
                    throw null;
                }
                // Same ".0" trimming as the home radius.
                backupView.setText(StringsKt.removeSuffix(String.valueOf(info.backupMiles), ".0"));
            }
            final String updated;
            // A lastUpdate of 0 means the server has never been reached for an update.
            if (lastUpdate == 0) {
                updated = "Not updated from the server yet.";
            } else {
                // An empty lastError gives "Last updated 5 min ago.". Otherwise the line shows the
                // last try with its error, plus a second line with when the server was last
                // reached, but only if lastReached is positive.
                updated = lastError.length() <= UNSET ? "Last updated " + timeAgo(lastUpdate) + "."
                        : "Last try " + timeAgo(lastUpdate) + ": " + lastError + (info.lastReached > 0 ? String.join("", "\nLast reached the server ", timeAgo(info.lastReached), ".") : "");
            }
            final TextView statusWidget = updateText;
            if (statusWidget == null) {
                Intrinsics.throwUninitializedPropertyAccessException("updateText");
                throw null;
            }
            statusWidget.setText(updated);
            // Refreshes the countdown right away with the new report.
            showUpdateTimer();
            return;
        }
        // On failure only updateText changes, and lastUpdateInfo keeps the previous report.
        final TextView statusView = updateText;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateText");
            throw null;
        }
        statusView.setText(error.getMessage());
    }

    public final void showMaps(final String suffix) {
        // mapFileSizes returns an insertion-ordered map, so the lines keep its order. Each entry
        // is formatted by TextFormatter(6).
        final LinkedHashMap maps = AppHelpers.mapFileSizes(this);
        String text = maps.isEmpty() ? "None on this phone: the map needs a signal."
                : CollectionsKt.joinToString(maps.entrySet(), "\n", "", "", -1, "...", new TextFormatter(6));
        final TextView mapsWidget = mapsText;
        if (mapsWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapsText");
            throw null;
        }
        mapsWidget.setText(text + suffix);
    }

    /** The chosen map app; with none chosen, says the user will be asked. */
    public final void showNavApp() {
        final TextView navWidget = navText;
        if (navWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navText");
            throw null;
        }
        // The "app" preference holds a MapApp scheme. The loop below finds the first enum value
        // with that scheme, and a stored scheme that matches none is shown as not chosen.
        final String saved = getSharedPreferences("nav", 0).getString("app", null);
        MapApp app = null;
        if (saved != null) {
            int index = 0;
            MapApp[] apps = MapApp.values();
            while (true) {
                if (index >= apps.length) {
                    break;
                }
                MapApp candidate = apps[index];
                index++;
                if (Intrinsics.areEqual(candidate.scheme, saved)) {
                    app = candidate;
                    break;
                }
            }
        }
        String text = app == null ? "Not chosen yet: you'll be asked the first time you ask for directions."
                : "Directions open in " + app.label;
        navWidget.setText(text);
    }

    /**
     * Lists the stored states, one per line. The suffix is appended only when at least one state
     * exists, and a decode error shows just its message, or nothing when the message is null.
     */
    public final void showStates(final String suffix) {
        final TextView statesWidget = statesText;
        if (statesWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statesText");
            throw null;
        }
        final Serializable snapshots = AppHelpers.decodeSnapshots(Core.states());
        final Throwable error = ResultKt.exceptionOrNull(snapshots);
        String text;
        if (error == null) {
            List snapshotList = (List) snapshots;
            text = snapshotList.isEmpty() ? "None yet"
                    : CollectionsKt.joinToString(snapshotList, "\n", "", "", -1, "...", new TextFormatter(5)) + suffix;
        } else {
            String message = error.getMessage();
            text = message == null ? "" : message;
        }
        statesWidget.setText(text);
    }

    /** Shows the refresh or update in progress, or the time left to the next update. */
    public final void showUpdateTimer() {
        // Progress from a running refresh takes priority over update progress. A failed reply
        // counts as an empty string, meaning idle.
        final Object backup = AppHelpers.unwrapReply(Core.backupProgress());
        final String backupState = (String) ((backup instanceof Failure) ? "" : ((ByteReader) backup).readString());
        if (backupState.length() <= 0) {
            final Object update = AppHelpers.unwrapReply(Core.updateProgress());
            final String text = (String) ((update instanceof Failure) ? "" : ((ByteReader) update).readString());
            final ServerReport info = lastUpdateInfo;
            final TextView timerWidget = timerText;
            if (timerWidget == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timerText");
                throw null;
            }
            // Update progress wins next. The countdown is used only when no update is running and
            // a server report has been seen. With neither, the label is cleared.
            String status = text.length() > 0 ? String.join("", "Updating: ", text, "…")
                    : "";
            if (text.length() <= 0 && info != null) {
                // Whole seconds until nextUpdate. Never updated, or a time already past, shows the
                // network message instead.
                final long s = ((info.nextUpdate - System.currentTimeMillis()) / 1000);
                if (info.lastUpdate == UNSET || s <= UNSET) {
                    status = "Next update on its own: as soon as the phone has a network";
                } else {
                    // Hours, minutes and seconds, so s = 3725 shows 1:02:05. Hours are not
                    // wrapped, so 30 hours shows as 30:00:00.
                    status = String.format(Locale.US,
                            "Next update on its own in %d:%02d:%02d", Arrays.copyOf(new Object[] { (s / 3600L),
                                        s / 60L % 60L, Long.valueOf(s % 60L) }, 3));
                }
            }
            timerWidget.setText(status);
            return;
        }
        /* A refresh from the sources is running: show its progress. */
        final TextView timerWidget = timerText;
        if (timerWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timerText");
            throw null;
        }
        timerWidget.setText(String.join("", "Refreshing from the sources: ", backupState, "…"));
    }

    /** A state file picked with request code 1 is loaded off the UI thread. */
    @Override
    public final void onActivityResult(final int request, final int result, final Intent data) {
        super.onActivityResult(request, result, data);
        if (data != null) {
            final Uri uri = data.getData();
            // Acts only on request code 1 with RESULT_OK (-1) and a non-null URI. Cancelled picks
            // and other requests pass through untouched.
            if (uri != null && request == 1 && result == -1) {
                final TextView statesWidget = statesText;
                if (statesWidget == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statesText");
                    throw null;
                }
                // Shown first so the label changes at once, while TaskRunnable reads the file on
                // the shared executor.
                statesWidget.setText("Loading the state file…");
                ViewHelpers.executor.execute(new TaskRunnable(this, uri, 14));
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner shows the labels of BASIS_OPTIONS in list order, so a position maps straight
        // back to a key.
        Spinner spinner = new Spinner(this);
        Iterable<Pair<String, String>> iterable = BASIS_OPTIONS;
        Iterator it = iterable.iterator();
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        while (it.hasNext()) {
            labels.add((String) ((Pair) it.next()).getSecond());
        }
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels));
        basisSpinner = spinner;
        // One checkbox per deal type in dealTypes order, which is the order applyProfile relies
        // on.
        ArrayList boxList = new ArrayList(CollectionsKt.collectionSizeOrDefault(dealTypes, 10));
        for (Pair<String, String> pair : dealTypes) {
            String second = pair.getSecond();
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(second);
            boxList.add(checkBox);
        }
        discountBoxes = boxList;
        ExecutorService executor = ViewHelpers.executor;
        // All labels must exist before any show method runs.
        discountsText = ViewHelpers.createLabel(this, null, 3);
        statesText = ViewHelpers.createLabel(this, null, 3);
        status = ViewHelpers.createLabel(this, null, 3);
        timerText = ViewHelpers.createLabel(this, null, 3);
        updateText = ViewHelpers.createLabel(this, null, 3);
        mapsText = ViewHelpers.createLabel(this, null, 3);
        homeText = ViewHelpers.createLabel(this, null, 3);
        navText = ViewHelpers.createLabel(this, null, 3);
        // Runs here because navText now exists and this section needs no Core reply.
        showNavApp();
        EditText zipField = new EditText(this);
        zipField.setHint("ZIP code");
        // 2 is the number input class, so the keyboard offers digits only.
        zipField.setInputType(2);
        zipField.setTextSize(14.0f);
        homeZip = zipField;
        EditText milesField = new EditText(this);
        milesField.setHint("Miles");
        // 8194 is the number class plus the decimal flag, so fractional miles can be typed.
        milesField.setInputType(8194);
        milesField.setTextSize(14.0f);
        homeMiles = milesField;
        EditText editText = new EditText(this);
        editText.setInputType(16);
        editText.setTextSize(14.0f);
        server = editText;
        EditText backupField = new EditText(this);
        backupField.setInputType(8194);
        backupField.setTextSize(14.0f);
        backupMiles = backupField;
        // action.views collects the screen's views in order. The column built at the end shows
        // them top to bottom in that order.
        ViewList action = new ViewList(1);
        action.add(ViewHelpers.createTextView(this, "Which price counts", 16.0f));
        Spinner spinner2 = basisSpinner;
        if (spinner2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("basis");
            throw null;
        }
        action.add(spinner2);
        action.add(ViewHelpers.createTextView(this, "Deals I qualify for", 16.0f));
        ArrayList<CheckBox> boxes = discountBoxes;
        if (boxes == null) {
            Intrinsics.throwUninitializedPropertyAccessException("boxes");
            throw null;
        }
        // The checkboxes go straight into the view list, so they appear in dealTypes order.
        Object[] boxArray = boxes.toArray(new CheckBox[0]);
        ArrayList views = action.views;
        if (boxArray != null && boxArray.length > 0) {
            views.ensureCapacity(views.size() + boxArray.length);
            Collections.addAll(views, boxArray);
        }
        action.add(ViewHelpers.createTextView(this, "My discounts", 16.0f));
        TextView discountsLabel = discountsText;
        if (discountsLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("discountsText");
            throw null;
        }
        action.add(discountsLabel);
        // Each SettingsActions code selects which action the button runs, and the same code is
        // used for the same action everywhere.
        View[] discountButtons = {ViewHelpers.createButton(this, "Add a discount", false, new SettingsActions(this, 0)), ViewHelpers.createButton(this, "Remove all", false, new SettingsActions(this, 11))};
        action.add(ViewHelpers.createRow(this, discountButtons));
        action.add(ViewHelpers.createButton(this, "Save settings", false, new SettingsActions(this, 12)));
        TextView statusLabel = status;
        if (statusLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
        action.add(statusLabel);
        action.add(ViewHelpers.createTextView(this, "States on this phone", 16.0f));
        TextView statesLabel = statesText;
        if (statesLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statesText");
            throw null;
        }
        action.add(statesLabel);
        View[] stateViews = {
                ViewHelpers.createButton(this, "Update now", false, new SettingsActions(this, 13)),
                ViewHelpers.createButton(this, "Add a state", false, new SettingsActions(this, 1)),
                ViewHelpers.createButton(this, "Remove a state", false, new SettingsActions(this, 2))
        };
        action.add(ViewHelpers.createRow(this, stateViews));
        action.add(ViewHelpers.createLabel(this, "When minime can't be reached, the phone refreshes this many miles around it in the state it's in (0 for the whole state; it takes much longer)", 2));
        EditText miles = backupMiles;
        if (miles == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backupMiles");
            throw null;
        }
        action.add(ViewHelpers.createRow(this, miles, ViewHelpers.createButton(this, "Save miles", false, new SettingsActions(this, 3))));
        TextView timer = timerText;
        if (timer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timerText");
            throw null;
        }
        action.add(timer);
        TextView update = updateText;
        if (update == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateText");
            throw null;
        }
        action.add(update);
        action.add(ViewHelpers.createLabel(this, "Updates from", 2));
        EditText serverField2 = server;
        if (serverField2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("server");
            throw null;
        }
        action.add(serverField2);
        View[] serverViews = {
                ViewHelpers.createButton(this, "Save server", false, new SettingsActions(this, 4)),
                ViewHelpers.createButton(this, "Load a state file", false, new SettingsActions(this, 5))
        };
        action.add(ViewHelpers.createRow(this, serverViews));
        // The count of hidden prices is read once, when the screen is created, and shown in the
        // button label.
        SharedPreferences prefs = getSharedPreferences("hidden-prices", 0);
        Set empty = EmptySet.INSTANCE;
        Set hidden = prefs.getStringSet("keys", empty);
        if (hidden == null) {
            hidden = empty;
        }
        int hiddenCount = hidden.size();
        Button resetButton = ViewHelpers.createButton(this, "Show the prices I hid again (" + hiddenCount + ")", false, new SettingsActions(this, 6));
        // setOnClickListener replaces any click listener createButton attached, so
        // HiddenPricesResetListener handles the click and gets the button so it can change it.
        resetButton.setOnClickListener(new HiddenPricesResetListener(this, resetButton));
        action.add(resetButton);
        CheckBox morningBox = new CheckBox(this);
        morningBox.setText("Today's best deals near home (a notification each morning)");
        // The morning notification counts as on until the user turns it off.
        morningBox.setChecked(getSharedPreferences("morning", 0).getBoolean("on", true));
        morningBox.setOnCheckedChangeListener(new CheckChangeHandler(2, this));
        action.add(morningBox);
        action.add(ViewHelpers.createTextView(this, "Directions", 16.0f));
        action.add(ViewHelpers.createLabel(this, "potHole plans the trip; your map app drives it. MapQuest shows plate-reader cameras with its Surveillance Layer on; DeFlock and FlockHopper route around them.", 2));
        TextView nav = navText;
        if (nav == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navText");
            throw null;
        }
        action.add(nav);
        action.add(ViewHelpers.createButton(this, "Change the map app", false, new SettingsActions(this, 7)));
        action.add(ViewHelpers.createTextView(this, "Home area", 16.0f));
        action.add(ViewHelpers.createLabel(this, "Your ZIP code and how many miles around it: the stores there are kept fresh, and their deals come first.", 2));
        EditText homeZipField = homeZip;
        if (homeZipField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("homeZip");
            throw null;
        }
        EditText homeMilesField = homeMiles;
        if (homeMilesField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("homeMiles");
            throw null;
        }
        action.add(ViewHelpers.createRow(this, homeZipField, homeMilesField, ViewHelpers.createButton(this, "Save home", false, new SettingsActions(this, 8))));
        TextView homeDisplay = homeText;
        if (homeDisplay == null) {
            Intrinsics.throwUninitializedPropertyAccessException("homeText");
            throw null;
        }
        action.add(homeDisplay);
        action.add(ViewHelpers.createTextView(this, "Map with no signal", 16.0f));
        action.add(ViewHelpers.createLabel(this, "The map of each state on the phone, to street level, so it draws with no network (Oklahoma about 70 MB, larger states more). Download on Wi-Fi.", 2));
        TextView maps = mapsText;
        if (maps == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapsText");
            throw null;
        }
        action.add(maps);
        View[] mapViews = {
                ViewHelpers.createButton(this, "Download maps", false, new SettingsActions(this, 9)),
                ViewHelpers.createButton(this, "Remove maps", false, new SettingsActions(this, 10))
        };
        action.add(ViewHelpers.createRow(this, mapViews));
        // All collected views go into one vertical group inside a ScrollView, placed under the nav
        // bar.
        View[] viewsArray = (View[]) views.toArray(new View[views.size()]);
        View column = ViewHelpers.createVerticalGroup(this, viewsArray);
        column.setFitsSystemWindows(false);
        ViewGroup layout = ViewHelpers.createFormColumn(this, ViewHelpers.createNavBar(this));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(column);
        layout.addView(scrollView);
        setContentView(layout);
        ByteArrayOutputStream localBytes = new ByteArrayOutputStream();
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // The profile request is the single byte 1, sent to Core.profile and then decoded by
        // applyProfile.
        localBytes.write(1);
        byte[] profileBytes = localBytes.toByteArray();
        Intrinsics.checkNotNullExpressionValue(profileBytes, "toByteArray(...)");
        applyProfile(Core.profile(profileBytes));
        // Each section starts with an empty suffix. Later callers can pass text to append.
        showStates("");
        showServerInfo(AppHelpers.fetchProfile());
        showMaps("");
        showHome("");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancels any pending run so nothing touches the screen while it is paused.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts refreshTask again each time the screen returns to the foreground.
        handler.post(refreshTask);
    }
}
