/*
 * Lists the stores' deals, nearest to home first. refreshDeals sends the home point, the radius and
 * the chosen form to Core.deals and shows one two-line row per deal whose text matches the search
 * field. With a home ZIP, onCreate first warms the data around home (TaskRunnable 6), which then
 * refreshes the list. Tapping a row opens directions to its store (ItemClickListener 1).
 */
package com.ixvalia.app;

import static app.ui.ViewHelpers.addWeightedView;
import static app.ui.ViewHelpers.createEditText;
import static app.ui.ViewHelpers.createFormColumn;
import static app.ui.ViewHelpers.createLabel;
import static app.ui.ViewHelpers.createListView;
import static app.ui.ViewHelpers.createNavBar;
import static app.ui.ViewHelpers.createRow;
import static app.ui.ViewHelpers.formatDate;
import static app.ui.ViewHelpers.styleCheckBox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.tasks.TaskRunnable;
import app.ui.AppHelpers;
import app.ui.ByteReader;
import app.ui.ByteWriter;
import app.ui.StorePoint;
import app.ui.DealsSearchWatcher;
import app.ui.FilterToggleListener;
import app.ui.ItemClickListener;
import app.ui.SavedLocation;
import app.ui.StateListAdapter;
import app.ui.ViewHelpers;

/**
 * Builds the screen once, then redraws the list from a fresh Core.deals reply each time
 * refreshDeals runs. The chip listeners only write form and nearHome; the next refreshDeals reads
 * them into its request. refreshDeals rebuilds results and the adapter's rows together, so row N
 * in the list always belongs to results.get(N).
 */
public final class DealsActivity extends Activity {
    public static final int ZERO = 0;

    public TextView statusText;
    public EditText searchField;
    /**
     * Holds only the row texts; refreshDeals clears and refills it on every run.
     */
    public StateListAdapter lineAdapter;
    /** The deal form picked with the chips; "" for any. */
    public String form = "";
    /**
     * Starts true to match the Near home box. When false, refreshDeals sends 0 miles, which means
     * any distance.
     */
    public boolean nearHome = true;
    /** The store of each shown row, in row order. */
    public List<StorePoint> results = Collections.emptyList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = createLabel(this, null, 3);
        searchField = createEditText(this, "Search the deals", "", InputType.TYPE_CLASS_TEXT);
        searchField.addTextChangedListener(new DealsSearchWatcher(this, DealsSearchWatcher.REFRESH));
        TextView clear = createLabel(this, "\u2715", 2);
        clear.setVisibility(android.view.View.GONE);
        clear.setOnClickListener(view -> searchField.setText(""));
        searchField.addTextChangedListener(new DealsSearchWatcher(clear, 1));

        // One chip per form; checking one unchecks the others, and "Near home" limits the miles.
        LinearLayout chips = new LinearLayout(this);
        // The chip listeners read this list only when a chip is tapped, after the loop has filled
        // it, so each listener can reach every chip.
        List<CheckBox> boxes = new ArrayList<>();
        for (String kind : MainActivity.dealKinds) {
            CheckBox box = new CheckBox(this);
            box.setText(kind);
            styleCheckBox(this, box);
            boxes.add(box);
            box.setOnCheckedChangeListener(new FilterToggleListener((kotlin.jvm.functions.Function1) checked -> {
                // Unchecking the other chips fires their listeners with false. Because form
                // already equals the new kind, those calls leave it alone. Unchecking the current
                // chip resets form to "" (any form).
                if ((Boolean) checked) {
                    form = kind;
                    for (CheckBox other : boxes) if (other != box) other.setChecked(false);
                } else if (form.equals(kind)) {
                    form = "";
                }
                return kotlin.Unit.INSTANCE;
            }, this, 0));
            chips.addView(box);
        }
        // Lets a long row of chips scroll sideways instead of being cut off.
        android.widget.HorizontalScrollView chipScroll = new android.widget.HorizontalScrollView(this);
        chipScroll.addView(chips);
        CheckBox near = new CheckBox(this);
        near.setText("Near home");
        near.setChecked(nearHome);
        styleCheckBox(this, near);
        near.setOnCheckedChangeListener(new FilterToggleListener((kotlin.jvm.functions.Function1) checked -> {
            // This only stores the choice and does not reload the list, so the new radius first
            // applies on the next refreshDeals.
            nearHome = (Boolean) checked;
            return kotlin.Unit.INSTANCE;
        }, this, 0));

        // The adapter is assigned inside the call so refreshDeals can use the same instance.
        ListView list = createListView(this, lineAdapter = new StateListAdapter(this));
        list.setOnItemClickListener(new ItemClickListener(this, 1));
        LinearLayout root = createFormColumn(this, createNavBar(this), createRow(this, searchField, clear),
            chipScroll, createRow(this, near), statusText);
        addWeightedView(root, list);
        setContentView(root);

        SavedLocation home = home();
        if (home != null) {
            statusText.setText("Looking around " + home.label + "\u2026");
            ViewHelpers.executor.execute(new TaskRunnable(home, this, 6));
        } else {
            refreshDeals();
        }
    }

    /** The home saved in Settings or at first start, or null. */
    public final SavedLocation home() {
        // A missing zip means no home, even if the other keys are set. Position and radius are
        // stored as floats, defaulting to 0 and 35 miles, and the label falls back to the ZIP
        // itself.
        SharedPreferences prefs = getSharedPreferences("roads", MODE_PRIVATE);
        String zip = prefs.getString("zip", null);
        if (zip == null) return null;
        return new SavedLocation(zip, prefs.getString("label", zip), prefs.getFloat("lat", 0f),
            prefs.getFloat("lon", 0f), prefs.getFloat("miles", 35f));
    }

    public final void refreshDeals() {
        SavedLocation home = home();
        // Request: f64 lat, f64 lon (NaN without a home), f64 miles (0 for any), str form.
        ByteWriter request = new ByteWriter();
        // Without a home, the request carries a NaN position and 0 miles whatever nearHome says.
        request.writeDouble(home != null ? home.latitude : Double.NaN);
        request.writeDouble(home != null ? home.longitude : Double.NaN);
        request.writeDouble(home != null && nearHome ? home.miles : 0.0);
        request.writeString(form);
        // The reply is either a Failure, whose message replaces the status text, or a ByteReader
        // positioned at the start of the deals.
        Object reply = AppHelpers.unwrapReply(Core.deals(request.toByteArray()));
        if (reply instanceof kotlin.Result.Failure) {
            statusText.setText(((kotlin.Result.Failure) reply).exception.getMessage());
            return;
        }
        ByteReader reader = (ByteReader) reply;
        // The ROOT locale keeps matching independent of the device language. A blank field keeps
        // every deal.
        String wanted = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        List<StorePoint> stores = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // Reply layout: an i32 count, then for each deal an i32 store id, str store, str city, f64
        // miles, str dish, str form, str price, str regular, str availability, str expires, i64
        // end time, f64 lat and f64 lon. Every field is read even for rows that are skipped, so
        // the next deal starts at the right byte.
        for (int i = reader.buffer.getInt(); i > 0; i--) {
            int storeId = reader.buffer.getInt();
            String store = reader.readString();
            String city = reader.readString();
            double miles = reader.buffer.getDouble();
            String dish = reader.readString();
            String dealForm = reader.readString();
            String price = reader.readString();
            String regular = reader.readString();
            String availability = reader.readString();
            String expires = reader.readString();
            long ends = reader.buffer.getLong();
            double lat = reader.buffer.getDouble();
            double lon = reader.buffer.getDouble();
            // For example, dish "Tacos", empty form, price "$5", regular "$7", store "Mesa", city
            // "Austin", miles 1.234, empty availability and expires, and ends Long.MIN_VALUE give
            // "Tacos: $5 (was $7)" over "Mesa, Austin · 1.2 mi".
            String text = String.format(Locale.US, "%s%s: %s%s\n%s, %s%s%s%s%s", dish,
                dealForm.isEmpty() ? "" : " (" + dealForm + ")", price,
                regular.isEmpty() ? "" : " (was " + regular + ")", store, city,
                Double.isNaN(miles) ? "" : String.format(Locale.US, " \u00b7 %.1f mi", miles),
                availability.isEmpty() ? "" : " \u00b7 " + availability,
                expires.isEmpty() ? "" : " \u00b7 " + expires,
                ends != Long.MIN_VALUE ? " \u00b7 until " + formatDate(ends) : "");
            // The search matches the whole row text, so store and city names match too.
            if (!wanted.isEmpty() && !text.toLowerCase(Locale.ROOT).contains(wanted)) continue;
            stores.add(new StorePoint(storeId, store, lat, lon));
            rows.add(text);
        }
        // Replaced at the same time as the rows, so tapped positions stay aligned with their
        // stores.
        results = stores;
        lineAdapter.clear();
        lineAdapter.addAll(rows);
        // Counts only the rows that passed the search filter, not every deal in the reply.
        statusText.setText(rows.isEmpty()
            ? "No deals here yet. Download a state on the Settings screen, or widen the search."
            : rows.size() + (rows.size() == 1 ? " deal" : " deals") + ". Tap one for directions to its store.");
    }
}
