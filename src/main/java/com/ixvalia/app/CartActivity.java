/*
 * Builds the cart page in code, fills it from a profile reply decoded field by field, and plans
 * store visits from typed minutes and a leave time or from the newest device location. onResume
 * sends a one-byte request, and renderProfile turns the reply into list rows and CartStore
 * objects. renderProfile also compares the new stores with any planned order and drops a plan that
 * no longer fits. planRoute encodes position, minutes, leave time and a mode flag and hands them
 * to a TaskRunnable on a shared executor. The route fields, previousStops and pendingStore are the
 * shared plan state: findNextStop and getRouteOrDefault read it, and resetPlan clears it.
 */
package com.ixvalia.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import base.ResultKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import kotlin.Result.Failure;

import app.tasks.TaskRunnable;

import kotlin.text.StringsKt;

import app.ui.AppHelpers;
import app.ui.ByteReader;
import app.ui.ByteWriter;
import app.ui.CartAction;
import app.ui.ItemClickListener;
import app.ui.ItemLongClickListener;
import app.ui.LabeledText;
import app.ui.StateListAdapter;
import app.ui.CartStore;
import app.ui.ViewHelpers;

// The shopping cart, listed by store, and the trip planner over the stores it
// holds.  Requests go to the native library as bytes and the replies are drawn
// here.
//
public final class CartActivity extends Activity {
    public static final int NONE = 0;

    /**
     * The LabeledText rows of the last rendered reply, store headers and their items, in list
     * order; typed Object, so each reader casts it.
     */
    public Object lineItems;
    /**
     * One CartStore per store of the last reply, in reply order, with done set when every item of
     * that store is ticked.
     */
    public Object stops;
    /**
     * The planned visit order; empty means no plan, and findNextStop then falls back to stops.
     */
    public Object previousStops;
    /**
     * Read by getRouteOrDefault when fromHere is true; routeWithoutStops is read otherwise.
     */
    public Object routeWithStops;
    public Object routeWithoutStops;
    /**
     * Returned alone by getRouteOrDefault when the chosen route is empty; cleared by resetPlan.
     */
    public String pendingStore;
    public TextView statusView;
    public TextView planText;
    public EditText perStopInput;
    public EditText leaveAtInput;
    public StateListAdapter linesAdapter;

    /**
     * Every list field starts as the same EmptyList.INSTANCE, so the casts and isEmpty checks
     * elsewhere meet an empty collection rather than null before the first reply.
     */
    public CartActivity() {
        super();

        EmptyList empty = EmptyList.INSTANCE;

        lineItems = empty;
        stops = empty;
        previousStops = empty;
        routeWithStops = empty;
        routeWithoutStops = empty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusView = ViewHelpers.createLabel(this, null, 3);
        planText = ViewHelpers.createLabel(this, null, 3);
        // Minutes per stop starts at 15; planRoute also sends 15 when this text does not parse.
        perStopInput = ViewHelpers.createEditText(this, "15", "15", 2);
        // Starts empty, which planRoute sends as a leave time of 0, because only text matching
        // H:MM or HH:MM sets a time.
        leaveAtInput = ViewHelpers.createEditText(this, "14:30, or blank for now", "", 36);
        linesAdapter = new StateListAdapter(this);

        AdapterView list = ViewHelpers.createListView(this, linesAdapter);

        list.setOnItemClickListener(new ItemClickListener(this, 0));
        list.setOnItemLongClickListener(
                new ItemLongClickListener(this, 0));

        LinearLayout nav = ViewHelpers.createNavBar(this);
        LinearLayout page = ViewHelpers.createFormColumn(this, nav, statusView);

        ViewHelpers.addWeightedView(page, list);

        TextView stopsLabel = ViewHelpers.createLabel(this, "Minutes at each stop", 2);

        stopsLabel.setTextColor(ViewHelpers.getMutedColor());

        LinearLayout stopGroup = ViewHelpers.createVerticalGroup(this, stopsLabel, perStopInput);
        TextView leaveLabel = ViewHelpers.createLabel(this, "Leave at", 2);

        leaveLabel.setTextColor(ViewHelpers.getMutedColor());

        LinearLayout leaveGroup = ViewHelpers.createVerticalGroup(this, leaveLabel, leaveAtInput);
        LinearLayout planForm = ViewHelpers.createRow(this, stopGroup, leaveGroup);
        // Each of the seven buttons gets its own CartAction holding this activity and a code from
        // 1 to 7; CartAction picks the work from that code.
        CartAction view = new CartAction(this, 1);
        View planButton = ViewHelpers.createButton(this, "Plan route", false, view);
        CartAction entry = new CartAction(this, 2);
        View nextButton = ViewHelpers.createButton(this, "Next stop", false, entry);
        CartAction item = new CartAction(this, 3);
        View tripButton = ViewHelpers.createButton(this, "Whole trip", false, item);
        LinearLayout planRow1 = ViewHelpers.createRow(this, planButton, nextButton, tripButton);
        CartAction share = new CartAction(this, 4);
        View hereButton = ViewHelpers.createButton(this, "Re-plan from here", false, share);
        CartAction alt = new CartAction(this, 5);
        View shareButton = ViewHelpers.createButton(this, "Share route", false, alt);
        LinearLayout planRow2 = ViewHelpers.createRow(this, hereButton, shareButton);
        CartAction button = new CartAction(this, 6);
        View finishButton = ViewHelpers.createButton(this, "Finish trip", false, button);
        CartAction action = new CartAction(this, 7);
        View emptyButton = ViewHelpers.createButton(this, "Empty cart", false, action);
        LinearLayout planRow3 = ViewHelpers.createRow(this, finishButton, emptyButton);
        // These five views are appended to the page after the list, in this order.
        List<View> views = (List<View>) ArraysKt.asList(new View[] {
            planText,
            planForm,
            planRow1,
            planRow2,
            planRow3});
        Iterator<View> iterator = views.iterator();

        while (iterator.hasNext()) {
            View child = iterator.next();

            page.addView(child);
        }

        setContentView(page);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A request of the single byte 7 is sent on every resume, so the page is rebuilt from a
        // fresh reply each time the activity returns to the front.
        refreshCart();
    }

    /** Reloads the cart: profile request 7, rendered by renderProfile. */
    public void refreshCart() {
        ByteWriter request = new ByteWriter();

        request.bytes.write(7);
        renderProfile(request);
    }

    // Asks for location first when it is not granted yet; the answer comes back
    // through onRequestPermissionsResult.  Otherwise plans from the newest last
    // known fix of any enabled provider.
    public void useCurrentLocation() {
        int permission = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // 0 is PERMISSION_GRANTED; only the coarse permission is checked, though both are asked
        // for.
        if (permission != 0) {
            String[] ones = new String[] {
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            };

            // Request code 2 is the one onRequestPermissionsResult waits for before calling this
            // method again.
            requestPermissions(ones, 2);

            return;
        }

        android.location.LocationManager manager = getSystemService(android.location.LocationManager.class);
        Iterable<String> providers = manager.getProviders(true);
        ArrayList<android.location.Location> fixes = new ArrayList<>();
        Iterator<String> iterator = providers.iterator();

        while (iterator.hasNext()) {
            String provider = iterator.next();
            Object result;

            // A provider that throws is turned into a Failure and skipped like a null fix, so the
            // scan still reaches the other providers.
            try {
                result = manager.getLastKnownLocation(provider);
            } catch (Throwable failure) {
                result = kotlin.ResultKt.createFailure(failure);
            }

            android.location.Location fix = null;

            if (!(result instanceof Failure)) {
                fix = (android.location.Location) result;
            }

            if (fix != null) {
                fixes.add(fix);
            }
        }

        android.location.Location best = null;
        Iterator<android.location.Location> fixIt = fixes.iterator();

        // Keeps the fix with the largest getTime(); only a strictly later time replaces the
        // current best, so on a tie the earlier provider wins. Example: times 100, 250, 250 pick
        // the second fix.
        if (fixIt.hasNext()) {
            best = fixIt.next();

            if (fixIt.hasNext()) {
                long bestTime = best.getTime();

                do {
                    android.location.Location candidate = fixIt.next();
                    long time = candidate.getTime();

                    if (bestTime < time) {
                        best = candidate;
                        bestTime = time;
                    }
                } while (fixIt.hasNext());
            }
        }

        android.location.Location fix = best;

        if (fix == null) {
            planText.setText("No location yet: turn on location and try again");

            return;
        }

        // Cleared so the plan from here carries no set departure: planRoute then writes a leave
        // time of 0.
        leaveAtInput.setText("");

        double currentLatitude = fix.getLatitude();
        double currentLongitude = fix.getLongitude();

        planRoute(currentLatitude, currentLongitude, true);
    }

    // The saved route for the chosen mode; when that is empty, the pending
    // store alone, or nothing.
    public List getRouteOrDefault(boolean fromHere) {
        Object route;

        if (fromHere) {
            route = routeWithStops;
        } else {
            route = routeWithoutStops;
        }

        Object list = route;

        // Example: fromHere false, routeWithoutStops empty and pendingStore "A" gives the
        // one-element list ["A"]; with pendingStore null it gives the empty list.
        if (((Collection) list).isEmpty()) {
            String store = pendingStore;

            if (store != null) {
                return CollectionsKt.listOf(store);
            }

            list = EmptyList.INSTANCE;
        }

        return (List) list;
    }

    // The first store of the planned order (or of the cart when nothing is
    // planned) that is not done yet and has a position.
    public CartStore findNextStop() {
        // Gathers the ids of stores marked done in stops, the list renderProfile rebuilds on each
        // reply, so ticks made after planning count.
        Object current = stops;
        ArrayList<Object> visited = new ArrayList<>();
        Iterator<Object> iterator = ((Iterable<Object>) current).iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();

            if (((CartStore) element).done) {
                visited.add(element);
            }
        }

        ArrayList<Integer> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(visited, 10));
        Iterator<Object> idIt = visited.iterator();

        while (idIt.hasNext()) {
            ids.add(((CartStore) idIt.next()).id);
        }

        Set<Integer> visitedIds = CollectionsKt.toSet(ids);
        List<CartStore> ordered = (List<CartStore>) previousStops;

        if (((Collection<CartStore>) ordered).isEmpty()) {
            ordered = (List<CartStore>) stops;
        }

        Iterator<CartStore> orderedIt = ordered.iterator();

        while (orderedIt.hasNext()) {
            CartStore item = orderedIt.next();
            boolean didPass = visitedIds.contains(item.id);
            // A NaN latitude marks a store without a position; such stores are passed over.
            // Example: order [A done, B with NaN latitude, C] returns C, and null comes back when
            // no store is left.
            boolean noPosition = Double.isNaN(item.lat);
            boolean pending = (didPass || noPosition) ? false : true;

            if (pending) {
                return item;
            }
        }

        return null;
    }

    /**
     * Reads the reply in a fixed order: for each store a header record then its items, then the
     * cart totals, then the warnings. Any change to that layout must change these reads in step.
     */
    public void renderProfile(ByteWriter request) {
        // The unwrapped result is either a ByteReader or a failure; on failure only the status
        // line changes, to the failure's message.
        Object result = AppHelpers.unwrapReply(Core.profile(request.toByteArray()));
        Throwable failure = ResultKt.exceptionOrNull(result);

        if (failure == null) {
            ByteReader reply = (ByteReader) result;
            java.nio.ByteBuffer reader = reply.buffer;
            ArrayList<LabeledText> lines = new ArrayList<>();
            ArrayList<CartStore> storeStops = new ArrayList<>();
            // Ints and doubles come straight off the ByteBuffer, while strings and single bytes go
            // through the ByteReader, both advancing the same read position.
            int storeN = reader.getInt();
            int s = 0;

            while (s < storeN) {
                int store = reader.getInt();
                String name = reply.readString();
                String address = reply.readString();
                double lat = reader.getDouble();
                double lon = reader.getDouble();
                double spent = reader.getDouble();
                double tax = reader.getDouble();
                double rate = reader.getDouble();
                // Flags are single bytes where 1 is true and any other value false.
                boolean included = reply.readByte() == 1;
                boolean unknown = reply.readByte() == 1;
                double total = reader.getDouble();
                double paid = reader.getDouble();
                double dropped = reader.getDouble();
                double overPrice = reader.getDouble();
                // Tax label order: included first, then unknown, then the amount alone when the
                // rate is NaN, else the amount with the rate. A whole rate prints without
                // decimals, so 8.0 shows as (8%) and 8.25 as (8.25%).
                String tag = included ? "prices include tax" : (unknown ? "tax unknown" : (Double.isNaN(rate) ? ("tax " + ViewHelpers.formatCurrency(tax)) : ("tax " + ViewHelpers.formatCurrency(tax) + " (" + (rate == Math.floor(rate) ? String.valueOf((long) rate) : String.valueOf(rate)) + "%)")));
                // A NaN paid amount means nothing has been entered for this store yet.
                String amount = Double.isNaN(paid) ? "tap to enter paid" : ("paid " + ViewHelpers.formatCurrency(paid));
                String take = dropped > 0.0 ? "sales took off " + ViewHelpers.formatCurrency(dropped) : null;
                double beyond = overPrice;
                int n = s;
                String typical;

                // A positive overPrice reads as under typical and a negative one as over, and zero
                // adds nothing; e.g. -2.5 gives 2.5 formatted as currency, then "over typical".
                if (beyond == 0.0) {
                    typical = null;
                } else {
                    typical = ViewHelpers.formatCurrency(Math.abs(beyond)) + " " + (beyond > 0.0 ? "under" : "over") + " typical";
                }

                // Only the non-null parts are joined with ", ", so with neither present the tail
                // is empty and no third line is added to the summary.
                String tail = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[] {take, typical}), ", ", "", "", -1, "...", null);
                String where = address.length() == 0 ? "" : ", " + address;
                String summary = name + where + "\n" + ViewHelpers.formatCurrency(spent) + " + " + tag + " = " + ViewHelpers.formatCurrency(total) + " \u00b7 " + amount + (tail.length() == 0 ? "" : "\n" + tail);
                // Store headers take -1 as their start value; the item count below counts only
                // rows whose start is 0 or more, so headers never count as items.
                LabeledText header = new LabeledText(-1, store, summary);

                lines.add(header);

                // Starts true and stays true only while every item is checked, so a store with no
                // items counts as done.
                boolean visited = true;
                int itemN = reader.getInt();
                int t = 0;

                while (t < itemN) {
                    int id = reader.getInt();
                    String title = reply.readString();
                    String maker = reply.readString();
                    double price = reader.getDouble();
                    boolean checked = reply.readByte() == 1;

                    visited = visited && checked;

                    String check = checked ? "\u2713 " : "   ";
                    String label = check + title + " " + maker + "  " + ViewHelpers.formatCurrency(price);
                    LabeledText row = new LabeledText(id, store, label);

                    lines.add(row);

                    t += 1;
                }

                CartStore geared = new CartStore(store, name, lat, lon, visited);

                storeStops.add(geared);

                s = n + 1;
            }

            // The cart totals follow the last store in a fixed order: seven doubles, the
            // unknown-tax byte, then a count of warning strings.
            double subtotal = reader.getDouble();
            double taxed = reader.getDouble();
            double grandTotal = reader.getDouble();
            double paidTotal = reader.getDouble();
            double overPlan = reader.getDouble();
            double salesOff = reader.getDouble();
            double typicalDiff = reader.getDouble();
            boolean unknownTax = reply.readByte() == 1;
            int warningN = reader.getInt();
            ArrayList<String> warnings = new ArrayList<>(warningN);
            int w = 0;

            while (w < warningN) {
                String line = reply.readString();

                warnings.add(line);
                w += 1;
            }

            // Assigned only after the whole reply is read, so an exception from a short buffer
            // leaves the old lines and stops in place.
            this.lineItems = lines;
            this.stops = storeStops;

            // A planned route no longer fits when one of its stores left the
            // cart or a new store that is not done yet came in.
            if (!((Collection<CartStore>) previousStops).isEmpty()) {
                ArrayList<Integer> nowIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(storeStops, 10));

                for (CartStore it : storeStops) {
                    nowIds.add(it.id);
                }

                Set<Integer> known = CollectionsKt.toSet(nowIds);
                ArrayList<Integer> plannedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable<CartStore>) previousStops, 10));

                for (CartStore it : (List<CartStore>) previousStops) {
                    plannedIds.add(it.id);
                }

                Set<Integer> planned = CollectionsKt.toSet(plannedIds);
                boolean dropped_1 = false;

                // Example: plan {1, 2} with cart {1, 3} drops store 2, so the plan resets. Plan
                // {1, 2} with cart {1, 2, 3}, where store 3 is not done, resets through pending
                // instead.
                if (!planned.isEmpty()) {
                    Iterator<Integer> idJterator = planned.iterator();

                    while (idJterator.hasNext()) {
                        int id = idJterator.next().intValue();

                        if (!known.contains(Integer.valueOf(id))) {
                            dropped_1 = true;

                            break;
                        }
                    }
                }

                boolean pending = false;

                if (!dropped_1 && !storeStops.isEmpty()) {
                    Iterator<CartStore> stopIt = storeStops.iterator();

                    while (stopIt.hasNext()) {
                        CartStore it = stopIt.next();
                        // A store that is already done never counts as new, even if it was never
                        // planned.
                        boolean beenThere = it.done || planned.contains(Integer.valueOf(it.id));

                        if (!beenThere) {
                            pending = true;

                            break;
                        }
                    }
                }

                if (dropped_1 || pending) {
                    // resetPlan blanks planText, so the message has to be set after it.
                    resetPlan();
                    planText.setText("The cart changed: plan the route again.");
                }
            }

            // The adapter gets only the label strings, in the same order, so list position i shows
            // lines.get(i).
            this.linesAdapter.clear();

            StateListAdapter box = this.linesAdapter;
            List<String> items = new java.util.ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));

            for (LabeledText line : lines) {
                items.add(line.text);
            }

            box.addAll(items);

            // Counts item rows only, and throws if the count wraps past Integer.MAX_VALUE.
            int itemCount = 0;

            if (!lines.isEmpty()) {
                int added = 0;

                for (LabeledText entry : lines) {
                    if (entry.start >= 0) {
                        added = added + 1;

                        if (added < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }

                itemCount = added;
            }

            StringBuilder text = new StringBuilder();

            if (lines.isEmpty()) {
                text.append("The cart is empty. Add items from a search or a product page.");
            } else {
                // Example: 3 items at 1 store reads "3 items at 1 store: " followed by the grand
                // total, then the subtotal and the tax in brackets.
                text.append(itemCount + " item" + (itemCount == 1 ? "" : "s") + " at " + storeStops.size() + " store" + (storeStops.size() == 1 ? "" : "s") + ": " + ViewHelpers.formatCurrency(grandTotal) + " with estimated tax (" + ViewHelpers.formatCurrency(subtotal) + " + " + ViewHelpers.formatCurrency(taxed) + ")");

                if (unknownTax) {
                    text.append(", tax unknown at some stores");
                }

                // A NaN paidTotal leaves out the paid line; a positive overPlan reads "more", and
                // zero or negative reads "less".
                if (!Double.isNaN(paidTotal)) {
                    text.append("\nPaid " + ViewHelpers.formatCurrency(paidTotal) + ", " + ViewHelpers.formatCurrency(Math.abs(overPlan)) + " " + (overPlan > 0.0 ? "more" : "less") + " than planned");
                }

                if (salesOff > 0.0) {
                    text.append("\nSales took off " + ViewHelpers.formatCurrency(salesOff));
                }

                if (typicalDiff != 0.0) {
                    text.append("\n" + ViewHelpers.formatCurrency(Math.abs(typicalDiff)) + " " + (typicalDiff > 0.0 ? "under" : "over") + " typical prices nearby");
                }

                text.append("\nTap an item to tick it off, hold it to take it out; tap a store to enter what you paid.");

                // Warnings are shown only when the cart has lines, each on its own line after a
                // warning sign.
                for (String line_1 : warnings) {
                    text.append("\n\u26a0 " + line_1);
                }
            }

            this.statusView.setText(text.toString());

            return;
        }

        String output = failure.getMessage();

        this.statusView.setText(output);
    }

    /**
     * Encodes latitude, longitude, minutes per stop, the leave time in epoch milliseconds (0 for
     * none) and a one-byte mode, then runs the work on ViewHelpers.executor; the reply is not
     * handled here.
     */
    public void planRoute(double latitude, double longitude, boolean fromHere) {
        ByteWriter details = new ByteWriter();

        details.writeDouble(latitude);
        details.writeDouble(longitude);

        // A value that parses is sent as is, even zero or negative.
        Integer parsed = StringsKt.toIntOrNull(perStopInput.getText().toString());

        details.writeInt(parsed != null ? parsed.intValue() : 15);

        // matches() needs the whole trimmed text to fit, so 7:05 and 14:30 match but 1430 or 14:30
        // pm do not. Hours above 23 or minutes above 59 still match, and the lenient default
        // Calendar rolls them forward.
        Pattern pattern = Pattern.compile("(\\d{1,2}):(\\d{2})");
        String source = StringsKt.trim(leaveAtInput.getText().toString()).toString();
        Matcher matcher = pattern.matcher(source);
        MatchResult match = !matcher.matches() ? null : matcher.toMatchResult();
        long leaveAt = 0L;

        // A time already past today means that time tomorrow.
        if (match != null) {
            Calendar time = Calendar.getInstance();

            // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, and field
            // 5 below is DAY_OF_MONTH.
            time.set(11, Integer.parseInt(match.group(1)));
            time.set(12, Integer.parseInt(match.group(2)));
            time.set(13, 0);
            time.set(14, 0);

            long then = time.getTimeInMillis();
            long now = System.currentTimeMillis();

            // Example: at 15:00, 14:30 gives today at 14:30, which is already past, so one day is
            // added.
            if (then < now) {
                time.add(5, 1);
            }

            leaveAt = time.getTimeInMillis();
        }

        java.nio.ByteBuffer writer = details.buffer;

        ((java.nio.Buffer) writer).clear();
        writer.putLong(leaveAt);

        byte[] bytes = writer.array();

        details.bytes.write(bytes, 0, 8);
        // The mode byte is 1 for a plan from the current position and 0 otherwise.
        details.bytes.write(fromHere ? 1 : 0);
        planText.setText("Planning\u2026");
        ViewHelpers.executor.execute(new TaskRunnable(details, this, 4));
    }

    // Drops the planned route.
    public void resetPlan() {
        // Also clears planText and pendingStore; renderProfile sets its own message right after
        // calling this.
        EmptyList empty = EmptyList.INSTANCE;

        this.previousStops = empty;
        this.pendingStore = null;
        this.routeWithStops = empty;
        this.routeWithoutStops = empty;
        this.planText.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        if (requestCode != 2) {
            return;
        }

        // A grant of either permission is enough to retry; when both are denied nothing happens
        // and no message is shown.
        boolean granted = false;

        for (int result : results) {
            if (result == 0) {
                granted = true;

                break;
            }
        }

        if (granted) {
            useCurrentLocation();
        }
    }
}
