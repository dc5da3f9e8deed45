/*
 * Shows one product's details, store offers, possible duplicates and price history, loaded once in
 * onCreate. onCreate builds the view column first, then sends the intent's item id to Core.product
 * as an 8-byte little-endian request and decodes the reply strictly in order: strings come through
 * the reader, fixed-width numbers straight from its buffer. On a failed reply only the status line
 * changes and the fields keep their defaults. On success the title, brand, ids and parsed offers
 * are kept in public fields, and showAddResult later writes to the same status line.
 */
package com.ixvalia.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import runtime.Holder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.ui.AppHelpers;
import app.ui.ByteReader;
import app.ui.ItemClickListener;
import app.ui.PriceHistoryView;
import app.ui.PriceOffer;
import app.ui.ProductActions;
import app.ui.StateListAdapter;
import app.ui.TextFormatter;
import app.ui.TrackProductAction;
import app.ui.UiTask;
import app.ui.ViewHelpers;

import kotlin.Triple;
import kotlin.Pair;
import base.ResultKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

/** A product's prices across stores. */
public final class ProductActivity extends Activity {
    /**
     * Shared by onCreate and showAddResult for load errors, the offer summary and add results.
     */
    public TextView status;
    /**
     * Stays the empty list until a reply decodes; then it holds the PriceOffer list, in the same
     * order as the rows of the offers list view.
     */
    public Object offers = EmptyList.INSTANCE;
    /**
     * Both ids stay -1 when loading fails, because they are set only on the success path.
     */
    public int productId = -1;
    public int categoryId = -1;
    public String title = "";
    public String brand = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the intent carries no item extra, and that 0 is still sent as the
        // request.
        long itemId = getIntent().getLongExtra("item", 0L);

        TextView titleView = ViewHelpers.createLabel(this, null, 1);
        TextView detailsView = ViewHelpers.createLabel(this, null, 3);
        // Holds the store page address once the product is loaded.
        Holder storePage = new Holder();
        // Starts empty so the value is defined before the reply arrives, and it stays empty if
        // loading fails.
        storePage.value = "";
        View storePageButton = ViewHelpers.createButton(this, "Open the store's menu page", false,
                new UiTask(storePage, this, 6));
        status = ViewHelpers.createLabel(this, null, 3);
        StateListAdapter offersLines = new StateListAdapter(this);
        TextView similarView = ViewHelpers.createLabel(this, null, 3);

        PriceHistoryView historyChart = new PriceHistoryView(this);
        TextView historyView = ViewHelpers.createLabel(this, null, 3);

        ListView offersList = ViewHelpers.createListView(this, offersLines);
        offersList.setOnItemClickListener(new ItemClickListener(this, 2));

        LinearLayout column = ViewHelpers.createFormColumn(this, ViewHelpers.createNavBar(this), titleView, detailsView,
                storePageButton, status, ViewHelpers.createRow(this,
                ViewHelpers.createButton(this, "Add the cheapest", false, new ProductActions(this, 0)),
                ViewHelpers.createButton(this, "Add the closest", false, new ProductActions(this, 1))
        ), ViewHelpers.createRow(this,
                ViewHelpers.createButton(this, "Track this product", false, new TrackProductAction(this, itemId)),
                ViewHelpers.createButton(this, "Track this brand", false, new ProductActions(this, 2))));

        // Price history (text and chart), then the offers, then possible duplicates.
        column.addView(historyView);
        column.addView(historyChart, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewHelpers.dpToPx(this, 120)));
        ViewHelpers.addWeightedView(column, offersList);
        column.addView(similarView);
        setContentView(column);

        // Request: the item id as a little-endian long.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh buffer is already at position 0; the eight bytes are written low byte first, so
        // item 1 encodes as 01 followed by seven zero bytes.
        ByteBuffer itemBuf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        itemBuf.clear();
        itemBuf.putLong(itemId);
        out.write(itemBuf.array(), 0, 8);
        // The request is made synchronously inside onCreate, before any of the reply is shown.
        Object reply = AppHelpers.unwrapReply(Core.product(out.toByteArray()));
        Throwable failure = ResultKt.exceptionOrNull(reply);
        if (failure != null) {
            status.setText(failure.getMessage());
        } else {
            // Every read below must follow the reply's layout exactly, since a single missed or
            // extra read shifts all later fields.
            ByteReader reader = (ByteReader) reply;
            ByteBuffer buf = reader.buffer;
            List<String> head = new ArrayList<String>(7);
            // Seven leading strings: the title, the brand, then five tag strings.
            for (int i = 0; i < 7; i++) head.add(reader.readString());
            String productTitle = head.get(0);
            String productBrand = head.get(1);
            String tagA = head.get(2);
            String tagB = head.get(3);
            String tagC = head.get(4);
            String tagD = head.get(5);
            String tagE = head.get(6);
            List<String> context = new ArrayList<String>(4);
            // Four more strings follow; the first three are the flavor name, the flavor kind and
            // the store page address.
            for (int i = 0; i < 4; i++) context.add(reader.readString());
            String flavorName = context.get(0);
            String flavorKind = context.get(1);
            String itemUrl = context.get(2);

            title = productTitle;
            brand = productBrand;
            titleView.setText(productTitle);
            ArrayList<Object> tagParts = new ArrayList<Object>();
            // Empty parts are dropped before joining, so a brand "B" with tags "", "T" gives "B ·
            // T" rather than "B ·  · T".
            for (Object part : CollectionsKt.listOf(productBrand, tagA, tagB, tagC, tagD, tagE)) {
                if (((String) part).length() > 0) tagParts.add(part);
            }
            String tags = CollectionsKt.joinToString(tagParts, " · ", "", "", -1, "...", null);
            ArrayList<Object> detailParts = new ArrayList<Object>();
            // The "Opened from" line is never empty, so only the tags line can drop out; the
            // flavor kind is appended after a comma only when it has text.
            for (Object part : CollectionsKt.listOf(tags,
                    "Opened from " + flavorName + (flavorKind.length() == 0 ? "" : ", " + flavorKind))) {
                if (((String) part).length() > 0) detailParts.add(part);
            }
            detailsView.setText(CollectionsKt.joinToString(detailParts, "\n", "", "", -1, "...", null));
            storePage.value = itemUrl;
            // With no address the button is removed from the layout entirely instead of doing
            // nothing.
            storePageButton.setVisibility(itemUrl.length() == 0 ? View.GONE : View.VISIBLE);

            // The fixed-width numbers start only after all eleven strings have been read.
            productId = buf.getInt();
            categoryId = buf.getInt();
            int offerCount = buf.getInt();
            ArrayList<PriceOffer> storeOffers = new ArrayList<PriceOffer>(offerCount);
            // Each offer record interleaves numbers and strings in this exact order; the local
            // values are then passed to PriceOffer in a different order.
            for (int i = 0; i < offerCount; i++) {
                final long stamp = buf.getLong();
                final int store = buf.getInt();
                buf.getInt(); // unused
                final String storeName = reader.readString();
                final String city = reader.readString();
                final double distance = buf.getDouble();
                final String offerTitle = reader.readString();
                buf.getDouble(); // unused
                final double price = buf.getDouble();
                final double was = buf.getDouble();
                final double perGram = buf.getDouble();
                final int problems = buf.getInt();
                final long tracked = buf.getLong();
                final double low30 = buf.getDouble();
                final double high30 = buf.getDouble();
                final long saleSince = buf.getLong();
                storeOffers.add(new PriceOffer(stamp, store, storeName, city, distance, offerTitle, price, was, perGram, problems, tracked, low30, high30, saleSince));
            }
            offers = storeOffers;
            List<String> offerLines = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(storeOffers, 10));
            for (PriceOffer offer : storeOffers) {
                // NaN marks a missing old price, and an old price is shown only when it is higher:
                // price 3.00 with was 3.50 shows " was 3.50", but was 2.80 shows nothing.
                String wasText = !Double.isNaN(offer.wasPrice) && offer.wasPrice > offer.price ?
                        " was " + ViewHelpers.formatCurrency(offer.wasPrice) : "";
                String perGramText = Double.isNaN(offer.pricePerGram) ? "" :
                        " · " + ViewHelpers.formatCurrency(offer.pricePerGram) + "/g";
                // The raw double is printed, so 1.5 appears as " · 1.5 mi".
                String miles = Double.isNaN(offer.distanceMiles) ? "" :
                        " · " + offer.distanceMiles + " mi";
                // Reliability: how long the price has been watched, its recent range, a running sale,
                // and data problems.
                String reliability = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(
                        offer.trackedSinceMillis == Long.MIN_VALUE ? null :
                                "tracked since " + ViewHelpers.formatDate(offer.trackedSinceMillis),
                        Double.isNaN(offer.low30) ? null :
                                "30-day low " + ViewHelpers.formatCurrency(offer.low30) +
                                        ", high " + ViewHelpers.formatCurrency(offer.high30),
                        offer.onSaleSinceMillis == Long.MIN_VALUE ? null :
                                "on sale since " + ViewHelpers.formatDate(offer.onSaleSinceMillis),
                        offer.problemCount > 0 ?
                                offer.problemCount + " data problem" + (offer.problemCount > 1 ? "s" : "") : null),
                        " · ", "", "", -1, "...", null);
                // Each row has up to three lines: title, price, old price and per-gram price; then
                // store, city and distance; then the reliability line if any.
                offerLines.add(offer.title + "  " + ViewHelpers.formatCurrency(offer.price) + wasText + perGramText +
                        "\n" + offer.storeName + (offer.city.length() == 0 ? "" : ", " + offer.city) + miles +
                        (reliability.length() == 0 ? "" : "\n" + reliability));
            }
            // The adapter is new and empty here, so row positions match indexes into offers.
            offersLines.addAll(offerLines);
            ArrayList<String> storeNames = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault((Iterable) offers, 10));
            for (Object offer : (Iterable) offers) storeNames.add(((PriceOffer) offer).storeName);
            // LinkedHashSet removes repeated store names, so offers at stores A, B, A give "3
            // prices at 2 stores".
            int stores = CollectionsKt.toList(new LinkedHashSet<String>(storeNames)).size();
            status.setText(((List) offers).size() + " price" + (((List) offers).size() == 1 ? "" : "s") + " at " +
                    stores + " store" + (stores == 1 ? "" : "s") + ". Tap one to add it to the trip.");

            // Each possible duplicate becomes a six-item list; Java evaluates arguments left to
            // right, which keeps the reads in reply order. The price is printed with two decimals
            // in the US locale, so 4.5 becomes "4.50".
            int similarCount = buf.getInt();
            ArrayList<Object> similarLines = new ArrayList<Object>(similarCount);
            for (int i = 0; i < similarCount; i++) {
                similarLines.add(CollectionsKt.listOf(reader.readString(), reader.readString(),
                        reader.readString(), String.format(Locale.US, "%.2f", buf.getDouble()),
                        reader.readString(), buf.getInt() + " items"));
            }
            // With no candidates the text is cleared, so the header never appears alone.
            if (similarLines.isEmpty()) {
                similarView.setText("");
            } else {
                similarView.setText("Might be the same product:\n" + CollectionsKt.joinToString(similarLines, "\n", "", "", -1, "...",
                        new TextFormatter(3)));
            }

            // History: per series a name and its points (time, price, flag).
            int historyCount = buf.getInt();
            // Each series is a name, a point count, then that many points of time (long), price
            // (double) and flag (byte).
            ArrayList<Pair> historySeries = new ArrayList<Pair>(historyCount);
            for (int i = 0; i < historyCount; i++) {
                final String channelName = reader.readString();
                int pointCount = buf.getInt();
                ArrayList<Triple> points = new ArrayList<Triple>(pointCount);
                for (int p = 0; p < pointCount; p++) {
                    // The constructor arguments are evaluated left to right, matching the point
                    // layout.
                    points.add(new Triple(buf.getLong(), buf.getDouble(), reader.readByte()));
                }
                historySeries.add(new Pair(channelName, points));
            }
            historyView.setText("Price history here: " + CollectionsKt.joinToString(historySeries,
                    "; ", "", "", -1, "...", new TextFormatter(4)));
            // The chart shows the first series.
            Pair firstSeries = (Pair) CollectionsKt.firstOrNull(historySeries);
            // With no series firstOrNull gives null, and the chart gets an empty list instead.
            Iterable line = firstSeries != null ? (List) firstSeries.getSecond() : null;
            if (line == null) line = EmptyList.INSTANCE;
            ArrayList<Pair> linePoints = new ArrayList<Pair>(CollectionsKt.collectionSizeOrDefault(line, 10));
            for (Object point : line) {
                linePoints.add(new Pair(((Triple) point).getFirst(), ((Triple) point).getSecond()));
            }
            historyChart.setPoints(linePoints);
            // A single point cannot draw a line, so the chart is hidden until it has two or more
            // points.
            historyChart.setVisibility(historyChart.getPoints().size() < 2 ? View.GONE : View.VISIBLE);
        }
    }

    /** Adds the offer to the trip and reports the result in the status line. */
    public final void showAddResult(PriceOffer offer) {
        // On failure the error message replaces the status text, and the method returns without
        // the confirmation line.
        Object opened = AppHelpers.addToCart(offer.storeId, offer.productId);
        Throwable openFailure = ResultKt.exceptionOrNull(opened);
        if (openFailure != null) {
            status.setText(openFailure.getMessage());
            return;
        }
        status.setText("Added to the trip: " + offer.title + " at " + offer.storeName);
    }
}
