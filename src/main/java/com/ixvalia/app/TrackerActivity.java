/*
 * Shows one price tracker. onCreate builds the screen, sends a single request to Core.trackers
 * with the tracker id from the launching intent, and passes the reply bytes straight to
 * showTracker. showTracker reads the reply in a fixed field order and fills two lists: lines, the
 * shown rows, and series, one chart entry per category. It then charts the last category.
 * showChart takes one entry of series and rescales its prices so that the reference price reads
 * 100.
 */
package com.ixvalia.app;

import static app.ui.AppHelpers.formatChange;
import static app.ui.AppHelpers.unwrapReply;
import static app.ui.ViewHelpers.addWeightedView;
import static app.ui.ViewHelpers.createButton;
import static app.ui.ViewHelpers.createFormColumn;
import static app.ui.ViewHelpers.createLabel;
import static app.ui.ViewHelpers.createListView;
import static app.ui.ViewHelpers.createNavBar;
import static app.ui.ViewHelpers.createRow;
import static app.ui.ViewHelpers.dpToPx;
import static app.ui.ViewHelpers.formatCurrency;
import static app.ui.ViewHelpers.formatDate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Result;

import app.ui.ByteReader;
import app.ui.ItemClickListener;
import app.ui.PriceComparisonView;
import app.ui.StateListAdapter;
import app.ui.TextLabel;
import app.ui.TrackerAction;
import app.ui.TrackerInfo;

/**
 * One price tracker: its categories against the baseline with a chart of the last one, its stores
 * and the fake sales it found.
 */
public final class TrackerActivity extends Activity {
    /**
     * Default for the id extra, so an intent without one sends tracker id 0.
     */
    public static final int UNSET = 0;

    public TextView statusText;
    public PriceComparisonView chartView;
    public TextView chartText;
    public StateListAdapter lineAdapter;
    /**
     * Read once in onCreate from the id extra; it is the only parameter of the request.
     */
    public int trackerId;
    /**
     * lines and series start empty and are replaced whole by showTracker after each successful
     * reply; a failed reply keeps the previous lists.
     */
    public List<TextLabel> lines = Collections.emptyList();
    public List<TrackerInfo> series = Collections.emptyList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerId = getIntent().getIntExtra("id", UNSET);
        statusText = createLabel(this, null, 3);
        chartView = new PriceComparisonView(this);
        chartText = createLabel(this, null, 3);
        // The adapter is stored in the field while the list is built, so showTracker can refill it
        // later.
        AdapterView<?> lineList = createListView(this, lineAdapter = new StateListAdapter(this));
        lineList.setOnItemClickListener(new ItemClickListener(this, 3));

        LinearLayout root = createFormColumn(this, createNavBar(this), createRow(this,
                createButton(this, "Reset baseline", false, new TrackerAction(this, 0)),
                createButton(this, "All trackers", false, new TrackerAction(this, 1))), statusText, chartText);
        // The chart gets a fixed height of 140 dp at full width.
        root.addView(chartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 140)));
        addWeightedView(root, lineList);
        setContentView(root);

        // Request: message 3, then the tracker id as a little-endian int; the response goes to
        // [showTracker].
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Eight bytes are allocated, but only the first four, holding the int, are copied out;
        // little-endian order puts the low byte first, e.g. id 5 becomes 05 00 00 00.
        ByteBuffer word = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        body.write(3);
        ((Buffer) word).clear();
        word.putInt(trackerId);
        body.write(word.array(), 0, 4);

        // The reply is decoded on the same thread right away, so the rows are filled before
        // onCreate returns.
        showTracker(Core.trackers(body.toByteArray()));
    }

    public final void showTracker(byte[] payload) {
        Object reply = unwrapReply(payload);
        // unwrapReply yields either a Result.Failure holding the exception or, on success, a
        // ByteReader over the body.
        Throwable error = reply instanceof Result.Failure ? ((Result.Failure) reply).exception : null;
        if (error == null) {
            ByteReader reader = (ByteReader) reply;
            // Every read below takes the next field, so the reads must match the reply's layout
            // exactly; one read too many or too few shifts all later fields.
            ByteBuffer buffer = reader.buffer;
            String title = reader.readString();
            String kind = reader.readString();
            long since = buffer.getLong();
            long baseline = buffer.getLong();
            // A counted value of 0 is shown as never in the status line.
            long counted = buffer.getLong();
            List<TextLabel> lines = new ArrayList<>();
            List<TrackerInfo> series = new ArrayList<>();
            // Header rows carry 0 in both numeric slots, unlike the category and store rows below.
            lines.add(new TextLabel(0, 0, 6, "CATEGORIES, against the baseline of " + formatDate(baseline)
                    + " (tap one for its chart and items)"));

            // Each category: its prices, its counts and its price history by day.
            int categoryCount = buffer.getInt();
            for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
                // Reset for each category, so a category with no fake sales gets no suffix.
                String fakeText = "";
                String category = reader.readString();
                String unit = reader.readString();
                double typical = buffer.getDouble();
                double baselinePrice = buffer.getDouble();
                double change = buffer.getDouble();
                double cheapest = buffer.getDouble();
                int listed = buffer.getInt();
                int inStock = buffer.getInt();
                int onSale = buffer.getInt();
                int fake = buffer.getInt();
                // Each point is an 8-byte day followed by an 8-byte price, so a category with 3
                // points takes 48 bytes here.
                int pointCount = buffer.getInt();
                List<Pair<Long, Double>> points = new ArrayList<>(pointCount);
                for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                    Long day = buffer.getLong();
                    Double price = buffer.getDouble();
                    points.add(new Pair<>(day, price));
                }
                // The baseline price travels with the points so showChart can scale to it.
                series.add(new TrackerInfo(category, unit, points, baselinePrice));
                if (fake > 0) {
                    // %,d groups thousands, e.g. 1234 gives ", 1,234 fake".
                    fakeText = String.format(Locale.US, ", %,d fake", fake);
                }
                // The unit follows each formatted price with no separator between them.
                String line = String.format(Locale.US,
                        "%s: typical %s%s, %s (was %s) \u00b7 cheapest %s%s\n%,d listed, %,d in stock, %,d on sale%s",
                        category, formatCurrency(typical), unit, formatChange(change), formatCurrency(baselinePrice),
                        formatCurrency(cheapest), unit, listed, inStock, onSale, fakeText);
                // series.size() - 1 is the index of the entry just added, which ties this row to
                // it; the first category row gets 0.
                lines.add(new TextLabel(series.size() - 1, 0, 4, line));
            }

            // The stores, the biggest rise first.
            int storeCount = buffer.getInt();
            // The STORES header is added only when there is at least one store, while the
            // CATEGORIES header is always added.
            if (storeCount > 0) {
                lines.add(new TextLabel(0, 0, 6, "STORES, the biggest rise first (tap one for its items)"));
            }
            for (int storeIndex = 0; storeIndex < storeCount; storeIndex++) {
                int storeId = buffer.getInt();
                String store = reader.readString();
                String city = reader.readString();
                double rise = buffer.getDouble();
                int prices = buffer.getInt();
                // An empty city adds nothing, so the row reads "Store: …" rather than "Store, :
                // …".
                String cityText = city.length() == 0 ? "" : ", ".concat(city);
                String line = String.format(Locale.US, "%s%s: %s \u00b7 %,d prices",
                        store, cityText, formatChange(rise), prices);
                // Store rows carry the store id in the second slot instead of a series index.
                lines.add(new TextLabel(0, storeId, 2, line));
            }

            int warningCount = buffer.getInt();
            List<String> warnings = new ArrayList<>(warningCount);
            for (int warningIndex = 0; warningIndex < warningCount; warningIndex++) {
                warnings.add(reader.readString());
            }
            // Warning rows and their header appear only when the reply holds at least one warning.
            if (!warnings.isEmpty()) {
                lines.add(new TextLabel(0, 0, 6,
                        "FAKE SALES (the \"was\" price is above the regular price of the last 45 days)"));
                for (String warning : warnings) {
                    lines.add(new TextLabel(0, 0, 6, warning));
                }
            }
            // Both fields are set only after the whole reply has been read.
            this.series = series;
            this.lines = lines;
            lineAdapter.clear();
            // The adapter gets only the text; each row's other values stay in lines at the same
            // position.
            List<String> texts = new ArrayList<>(lines.size());
            for (TextLabel line : lines) {
                texts.add(line.text);
            }
            lineAdapter.addAll(texts);
            setTitle(title);
            // Known kind codes get a readable name; an unknown code is shown as sent.
            Map<String, String> kindNames = new HashMap<>();
            kindNames.put("area", "An area");
            kindNames.put("stores", "A store list");
            kindNames.put("product", "A product");
            kindNames.put("brand", "A brand");
            String kindName = kindNames.get(kind);
            if (kindName != null) {
                kind = kindName;
            }
            statusText.setText(title + ": " + kind + ", tracked since " + formatDate(since)
                    + "; counted " + (counted == 0L ? "never" : formatDate(counted)));
            // The last category is charted by default; with no categories the chart is hidden.
            TrackerInfo last = series.isEmpty() ? null : series.get(series.size() - 1);
            if (last != null) {
                showChart(last);
                return;
            }
            chartView.setVisibility(View.GONE);
            return;
        }
        // On failure only the status text changes; the title, rows and chart keep what they
        // showed.
        statusText.setText(error.getMessage());
    }

    /**
     * Draws the category's prices by day, scaled so that its baseline price (or, without one, its
     * last price) is 100.
     */
    public final void showChart(TrackerInfo category) {
        double baselineValue = category.baseline;
        // A baseline of 0 or below counts as absent.
        Double positiveBaseline = baselineValue > 0.0 ? baselineValue : null;
        double baseline;
        if (positiveBaseline != null) {
            baseline = positiveBaseline;
        } else {
            Pair<?, ?> last = category.points.isEmpty()
                    ? null
                    : (Pair<?, ?>) category.points.get(category.points.size() - 1);
            Double lastPrice = last != null ? (Double) last.getSecond() : null;
            // With no baseline and no points there is nothing to scale to, so the chart is left
            // unchanged.
            if (lastPrice == null) {
                return;
            }
            baseline = lastPrice;
        }
        List<Pair<Double, Double>> days = new ArrayList<>(category.points.size());
        for (Object point : category.points) {
            // E.g. a baseline of 4.00 and a price of 4.50 give 112.5; a price equal to the
            // reference gives 100.
            double value = ((Number) ((Pair<?, ?>) point).getSecond()).doubleValue() / baseline * 100;
            // The same scaled value fills both halves of the pair.
            days.add(new Pair<>(value, value));
        }
        chartView.setPoints(days);
        // The chart is hidden when it has fewer than two points.
        chartView.setVisibility(chartView.getPoints().size() < 2 ? View.GONE : View.VISIBLE);
        // invalidate makes the view redraw with the new points.
        chartView.invalidate();
        // The unit is trimmed here because in the rows it is glued to the price.
        chartText.setText("Chart: " + category.name + ", typical price "
            + category.unit.trim() + " by day"
            + ", 100 at the baseline");
    }

}
