/*
 * Shows the stores' notices and the visitors' price reports from Core.reports, for the home state
 * (loadReports(0)) or for every state on the phone (loadReports(1)). Tapping a notice opens its
 * store, tapping a price report opens its product.
 */
package com.ixvalia.app;

import static app.ui.ViewHelpers.addWeightedView;
import static app.ui.ViewHelpers.createButton;
import static app.ui.ViewHelpers.createFormColumn;
import static app.ui.ViewHelpers.createLabel;
import static app.ui.ViewHelpers.createListView;
import static app.ui.ViewHelpers.createNavBar;
import static app.ui.ViewHelpers.createRow;
import static app.ui.ViewHelpers.formatCurrency;
import static app.ui.ViewHelpers.formatDate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppHelpers;
import app.ui.ByteReader;
import app.ui.ByteWriter;
import app.ui.ReportsMenuAction;
import app.ui.StateListAdapter;

public final class ReportsActivity extends Activity {
    public static final int ZERO = 0;

    public TextView statusText;
    public StateListAdapter lineAdapter;
    /** What each row opens, in row order; null for headers. */
    public List<Intent> targets = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = createLabel(this, null, 3);
        ListView list = createListView(this, lineAdapter = new StateListAdapter(this));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent target = position < targets.size() ? targets.get(position) : null;
            if (target != null) startActivity(target);
        });
        LinearLayout root = createFormColumn(this, createNavBar(this),
            createRow(this, createButton(this, "Home state", false, new ReportsMenuAction(this, 0)),
                createButton(this, "All states", false, new ReportsMenuAction(this, 1)),
                createButton(this, "Price trackers", false, new ReportsMenuAction(this, 2))),
            statusText);
        addWeightedView(root, list);
        setContentView(root);
        loadReports(0);
    }

    /** 0: the state around the home ZIP (all states without one); 1: every state. */
    public final void loadReports(int scope) {
        String code = "";
        SharedPreferences home = getSharedPreferences("roads", MODE_PRIVATE);
        if (scope == 0 && home.getString("zip", null) != null) {
            // Core.stateAt: f64 lat, f64 lon -> str code, str name.
            ByteWriter at = new ByteWriter();
            at.writeDouble(home.getFloat("lat", 0f));
            at.writeDouble(home.getFloat("lon", 0f));
            Object place = AppHelpers.unwrapReply(Core.stateAt(at.toByteArray()));
            if (!(place instanceof kotlin.Result.Failure)) code = ((ByteReader) place).readString();
        }
        // Request: str state code, "" for all.
        ByteWriter request = new ByteWriter();
        request.writeString(code);
        Object reply = AppHelpers.unwrapReply(Core.reports(request.toByteArray()));
        if (reply instanceof kotlin.Result.Failure) {
            statusText.setText(((kotlin.Result.Failure) reply).exception.getMessage());
            return;
        }
        ByteReader reader = (ByteReader) reply;
        List<String> rows = new ArrayList<>();
        targets = new ArrayList<>();
        int notices = reader.buffer.getInt();
        rows.add("# Store notices");
        targets.add(null);
        for (int i = 0; i < notices; i++) {
            int storeId = reader.buffer.getInt();
            String store = reader.readString();
            String city = reader.readString();
            String text = reader.readString();
            rows.add(store + (city.isEmpty() ? "" : ", " + city) + "\n" + text);
            targets.add(new Intent(this, StoreActivity.class).putExtra("store", storeId));
        }
        int reports = reader.buffer.getInt();
        rows.add("# Price reports");
        targets.add(null);
        for (int i = 0; i < reports; i++) {
            long productId = reader.buffer.getLong();
            String title = reader.readString();
            reader.buffer.getInt();
            String store = reader.readString();
            double price = reader.buffer.getDouble();
            long reported = reader.buffer.getLong();
            rows.add(title + ": " + formatCurrency(price) + "\nat " + store + ", reported " + formatDate(reported));
            targets.add(new Intent(this, ProductActivity.class).putExtra("item", productId));
        }
        lineAdapter.clear();
        lineAdapter.addAll(rows);
        String where = code.isEmpty() ? "every state on the phone" : code;
        statusText.setText(notices + reports == 0 ? "Nothing reported for " + where + " yet."
            : notices + " notices and " + reports + " price reports for " + where + ".");
    }
}
