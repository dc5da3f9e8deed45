/*
 * Shows the shopping trips and a summary per month. onResume sends message 16 to Core.profile and
 * passes the reply to showTrips. showTrips reads the trips, each with its items and photo strings,
 * then the month rows, keeps the trips and fills the list and the status text. When a receipt
 * photo comes back for request code 3, onActivityResult sends message 18 with pendingTripId and
 * the photo URI, and its reply is decoded the same way; a cancelled photo has its file deleted. A
 * photo result is ignored unless photoUri is set.
 */
package com.ixvalia.app;

import static app.ui.AppHelpers.unwrapReply;
import static app.ui.ViewHelpers.addWeightedView;
import static app.ui.ViewHelpers.createFormColumn;
import static app.ui.ViewHelpers.createLabel;
import static app.ui.ViewHelpers.createListView;
import static app.ui.ViewHelpers.createNavBar;
import static app.ui.ViewHelpers.formatCurrency;
import static app.ui.ViewHelpers.formatDate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Result;

import app.ui.ByteReader;
import app.ui.ItemClickListener;
import app.ui.StateListAdapter;
import app.ui.TitledItem;
import app.ui.TripRecord;

/**
 * The shopping trips with their items, and a summary line per month of what was spent, paid and
 * saved. Tapping a trip lets you fill in what you paid or add a receipt photo.
 */
public final class TripsActivity extends Activity {
    public static final int UNSET = 0;

    public TextView statusText;
    public StateListAdapter lineAdapter;
    /**
     * Where the receipt photo is expected; null when none is pending, and cleared after each
     * handled photo result.
     */
    public Uri photoUri;
    public List<TripRecord> trips = Collections.emptyList();
    /**
     * Starts at -1; sent as the trip id in the photo request.
     */
    public int pendingTripId = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = createLabel(this, null, 3);
        AdapterView<?> tripList = createListView(this, lineAdapter = new StateListAdapter(this));
        tripList.setOnItemClickListener(new ItemClickListener(this, 5));

        LinearLayout root = createFormColumn(this, createNavBar(this), statusText);
        addWeightedView(root, tripList);
        setContentView(root);
    }

    /**
     * When the receipt photo comes back, hands its URI to the core for the pending trip; when it
     * was cancelled, deletes the file prepared for it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photoUri = this.photoUri;
        // Results for other request codes, or when no photo is pending, are ignored and leave
        // photoUri as it is.
        if (photoUri == null || requestCode != 3) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Request: message 18, the trip id, then the length-prefixed URI text.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // For each int, only the first four bytes of the eight-byte word are written.
            ByteBuffer word = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN);
            buffer.write(18);
            ((Buffer) word).clear();
            word.putInt(pendingTripId);
            buffer.write(word.array(), 0, 4);
            // The URI is sent as UTF-8 bytes after its byte length, e.g. a 40-byte URI is preceded
            // by 28 00 00 00.
            byte[] image = photoUri.toString().getBytes(StandardCharsets.UTF_8);
            ((Buffer) word).clear();
            word.putInt(image.length);
            buffer.write(word.array(), 0, 4);
            buffer.write(image, 0, image.length);
            // The reply goes through showTrips, so it must have the same layout as the reply to
            // message 16.
            showTrips(Core.profile(buffer.toByteArray()));
        } else {
            // On any result other than RESULT_OK, the file prepared at photoUri is deleted.
            getContentResolver().delete(photoUri, null, null);
        }
        // Cleared on both paths, so a later result for request 3 is ignored until a new photo is
        // set.
        this.photoUri = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Request: message 16; the response goes to [showTrips].
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        // Sent on every resume, so the trips are reloaded each time the screen returns.
        buffer.write(16);
        showTrips(Core.profile(buffer.toByteArray()));
    }

    /**
     * Reads the trips with their items and photos, then one summary line per month.
     */
    public final void showTrips(byte[] payload) {
        Object reply = unwrapReply(payload);
        Throwable error = reply instanceof Result.Failure ? ((Result.Failure) reply).exception : null;
        if (error == null) {
            ByteReader reader = (ByteReader) reply;
            ByteBuffer buffer = reader.buffer;
            // Trips come first in the reply, then the months; the reads must keep that order.
            int tripCount = buffer.getInt();
            List<TripRecord> trips = new ArrayList<>(tripCount);
            for (int tripIndex = 0; tripIndex < tripCount; tripIndex++) {
                int tripId = buffer.getInt();
                long date = buffer.getLong();
                double total = buffer.getDouble();
                double tax = buffer.getDouble();
                double paid = buffer.getDouble();
                int items = buffer.getInt();
                ArrayList<TitledItem> purchases = new ArrayList<>(items);
                for (int itemIndex = 0; itemIndex < items; itemIndex++) {
                    String names = reader.readString();
                    String brand = reader.readString();
                    String store = reader.readString();
                    double price = buffer.getDouble();
                    double itemTax = buffer.getDouble();
                    double itemPaid = buffer.getDouble();
                    // NaN marks a paid amount not entered yet.
                    String paidText = Double.isNaN(itemPaid) ? "paid not entered"
                        : "paid ".concat(formatCurrency(itemPaid));
                    // An empty brand adds nothing, so the name runs straight into the colon.
                    String brandText = brand.length() == 0 ? "" : ", ".concat(brand);
                    // Each item keeps its trip id and its index within the trip along with its
                    // text, whose second line names the store.
                    purchases.add(new TitledItem(tripId, itemIndex, names + brandText + ": "
                        + formatCurrency(price) + " + about " + formatCurrency(itemTax) + " tax, " + paidText
                        + "\n  " + store));
                }
                // Photos are read as strings, one per photo, after the items.
                int photos = buffer.getInt();
                ArrayList<String> images = new ArrayList<>(photos);
                for (int photoIndex = 0; photoIndex < photos; photoIndex++) {
                    images.add(reader.readString());
                }
                // E.g. 2 photos add ", 2 photos", 1 adds ", 1 photo" and none adds nothing; a NaN
                // paid total leaves out the paid part.
                String header = formatDate(date) + ": " + formatCurrency(total) + " + about "
                    + formatCurrency(tax) + " tax" + (Double.isNaN(paid) ? ""
                        : ", paid ".concat(formatCurrency(paid))) + (images.isEmpty() ? ""
                        : ", " + images.size() + " photo" + (images.size() > 1 ? "s" : ""));
                List<String> itemLines = new ArrayList<>(purchases.size());
                for (TitledItem purchase : purchases) {
                    itemLines.add(purchase.title);
                }
                // The trip row is the header followed by one line per item.
                String label = header + "\n" + String.join("\n", itemLines);
                trips.add(new TripRecord(tripId, label, purchases, images));
            }
            this.trips = trips;
            // One line per month: trips, spent with tax, paid and saved.
            int monthCount = buffer.getInt();
            List<String> months = new ArrayList<>(monthCount);
            for (int monthIndex = 0; monthIndex < monthCount; monthIndex++) {
                String month = reader.readString();
                int tripsInMonth = buffer.getInt();
                double withTax = buffer.getDouble();
                double paidInMonth = buffer.getDouble();
                double savedInMonth = buffer.getDouble();
                // Paid and saved parts appear only when above zero; 1 trip prints "trip" and 2
                // print "trips".
                months.add(String.format(Locale.US, "%s: %d trip%s, %s with tax%s%s",
                    month, tripsInMonth, tripsInMonth > 1 ? "s" : "", formatCurrency(withTax),
                    paidInMonth > 0.0 ? ", " + formatCurrency(paidInMonth) + " paid" : "",
                    savedInMonth > 0.0 ? ", saved " + formatCurrency(savedInMonth) + " against typical prices" : ""));
            }
            // With no trips the month lines are not shown, even if the reply held some.
            statusText.setText(this.trips.isEmpty() ? "No trips yet: finish one from the cart." : "By month:\n"
                + String.join("\n", months) + "\nTap a trip to fill in what you paid or add a receipt photo.");
            lineAdapter.clear();
            List<String> texts = new ArrayList<>(this.trips.size());
            for (TripRecord trip : this.trips) {
                texts.add(trip.text);
            }
            lineAdapter.addAll(texts);
            return;
        }
        // On failure the previous trips and rows stay.
        statusText.setText(error.getMessage());
    }

}
