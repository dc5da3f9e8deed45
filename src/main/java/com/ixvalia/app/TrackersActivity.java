/*
 * Lists the price trackers. Each onResume sends a one-byte request to Core.trackers and hands the
 * reply to showTrackers, so the list is refreshed each time the screen comes back into view.
 * showTrackers decodes the reply with decodeListings, keeps the entries in trackers and shows one
 * two-line row per entry, with a hint or empty-state text in the status line.
 */
package com.ixvalia.app;

import static app.ui.AppHelpers.decodeListings;
import static app.ui.AppHelpers.formatChange;
import static app.ui.ViewHelpers.addWeightedView;
import static app.ui.ViewHelpers.createButton;
import static app.ui.ViewHelpers.createFormColumn;
import static app.ui.ViewHelpers.createLabel;
import static app.ui.ViewHelpers.createListView;
import static app.ui.ViewHelpers.createNavBar;
import static app.ui.ViewHelpers.createRow;
import static app.ui.ViewHelpers.formatDate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Result;

import app.ui.ItemClickListener;
import app.ui.ItemLongClickListener;
import app.ui.StateListAdapter;
import app.ui.SupplierTask;
import app.ui.TrackerEntry;

/**
 * The list of price trackers, each with its change since its baseline.
 */
public final class TrackersActivity extends Activity {
    public static final int UNSET = 0;

    public TextView statusText;
    public StateListAdapter lineAdapter;
    /**
     * Replaced on each successful reply; a failed reply keeps the previous entries.
     */
    public List<TrackerEntry> trackers = Collections.emptyList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = createLabel(this, null, 3);
        AdapterView<?> list = createListView(this, lineAdapter = new StateListAdapter(this));
        list.setOnItemClickListener(new ItemClickListener(this, 4));
        list.setOnItemLongClickListener(new ItemLongClickListener(this, 1));

        LinearLayout root = createFormColumn(this, createNavBar(this),
            createRow(this, createButton(this, "Count them again", false, new SupplierTask(1, this))), statusText);
        addWeightedView(root, list);
        setContentView(root);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Request: message 1; the response goes to [showTrackers].
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        // The request is the single message byte 1 with no parameters.
        buffer.write(1);
        showTrackers(Core.trackers(buffer.toByteArray()));
    }

    @SuppressWarnings("unchecked")
    public final void showTrackers(byte[] payload) {
        // decodeListings returns either a Result.Failure or the decoded list of entries.
        Object reply = decodeListings(payload);
        Throwable error = reply instanceof Result.Failure ? ((Result.Failure) reply).exception : null;
        if (error == null) {
            List<TrackerEntry> details = (List<TrackerEntry>) reply;
            trackers = details;
            lineAdapter.clear();
            List<String> texts = new ArrayList<>(details.size());
            for (TrackerEntry detail : details) {
                // These names are lowercase because they sit in parentheses after the title; an
                // unknown code is shown as sent.
                Map<String, String> kindNames = new HashMap<>();
                kindNames.put("area", "area");
                kindNames.put("stores", "store list");
                kindNames.put("product", "product");
                kindNames.put("brand", "brand");
                String changeText = detail.changeText;
                String kind = kindNames.get(detail.kind);
                if (kind == null) {
                    kind = detail.kind;
                }
                // An empty changeText shows "no change yet", and the numeric change is then left
                // out.
                String change = changeText.length() == 0
                    ? "no change yet"
                    : changeText + " " + formatChange(detail.change) + " since its baseline";
                // A counted time of 0 is shown as never.
                String countedText = detail.counted == 0L ? "never" : formatDate(detail.counted);
                // The first line holds the title and kind; the second holds the change, price
                // count and counted date.
                texts.add(String.format(Locale.US, "%s (%s)\n%s \u00b7 %,d prices \u00b7 counted %s",
                    detail.title, kind, change, detail.count, countedText));
            }
            lineAdapter.addAll(texts);
            // The empty-state text replaces the hint when the reply has no entries.
            statusText.setText(details.isEmpty()
                ? "No price trackers yet. Make one on the Search screen (Track this area, or a store's pin) or a product's page."
                : "Tap a tracker to open it; hold it to remove it. They count again after every state update.");
            return;
        }
        // On failure the old rows and trackers stay as they were.
        statusText.setText(error.getMessage());
    }

}
