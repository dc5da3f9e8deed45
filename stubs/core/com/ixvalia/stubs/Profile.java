/*
 * Stand-in helper for stubs/core (test classpath only): Core.profile, Core.trip and Core.trackers.
 * Each request starts with a message byte; the user's data (settings, cart, trips, saved searches,
 * alerts, trackers) lives in profile.json beside the packs and is saved after every change.
 */
package com.ixvalia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.ixvalia.stubs.CoreData.arr;
import static com.ixvalia.stubs.CoreData.num;
import static com.ixvalia.stubs.CoreData.str;

final class Profile {
    /** How often the app's own update runs. */
    static final long PERIOD = 12 * 3_600_000L;

    private Profile() {
    }

    static byte[] profile(CoreData d, Wire.In in) {
        JsonObject p = d.profile;
        int message = in.u8();
        byte[] reply = switch (message) {
            case 1 -> settings(d);
            case 2 -> {
                p.addProperty("basis", in.str());
                JsonArray deals = new JsonArray();
                for (int n = in.i32(), i = 0; i < n; i++) deals.add(in.str());
                p.add("deals", deals);
                JsonArray discounts = new JsonArray();
                for (int n = in.i32(), i = 0; i < n; i++) {
                    JsonObject x = new JsonObject();
                    x.addProperty("rank", in.i32());
                    x.addProperty("brand", in.str());
                    x.addProperty("price", in.f64());
                    discounts.add(x);
                }
                p.add("discounts", discounts);
                yield settings(d);
            }
            case 3 -> {
                int store = in.i32();
                long product = in.i64();
                if (d.price(store, product) == null) yield Wire.fail("That store doesn't list this product");
                JsonObject line = new JsonObject();
                line.addProperty("line", d.nextId("nextLine"));
                line.addProperty("product", product);
                line.addProperty("store", store);
                line.addProperty("checked", false);
                arr(p, "cart").add(line);
                yield cart(d);
            }
            case 4, 5 -> {
                int line = in.i32();
                JsonArray cart = arr(p, "cart");
                for (int i = 0; i < cart.size(); i++) {
                    JsonObject l = cart.get(i).getAsJsonObject();
                    if ((int) num(l, "line", 0) != line) continue;
                    if (message == 4) cart.remove(i);
                    else l.addProperty("checked", !l.get("checked").getAsBoolean());
                    break;
                }
                yield cart(d);
            }
            case 6 -> {
                p.add("cart", new JsonArray());
                p.add("paid", new JsonObject());
                yield cart(d);
            }
            case 7 -> cart(d);
            case 20 -> {
                int store = in.i32();
                double paid = in.f64();
                obj(p, "paid").addProperty(String.valueOf(store), Double.isNaN(paid) ? null : paid);
                yield cart(d);
            }
            case 8 -> {
                JsonObject s = new JsonObject();
                int id = d.nextId("nextSaved");
                s.addProperty("id", id);
                s.addProperty("name", in.str());
                s.addProperty("request", Base64.getEncoder().encodeToString(in.blob()));
                s.addProperty("mode", in.str());
                s.addProperty("threshold", in.f64());
                s.addProperty("saved", System.currentTimeMillis());
                arr(p, "saved").add(s);
                checkAlerts(d);
                yield new Wire.Out().i32(id).bytes();
            }
            case 9 -> saved(d);
            case 10 -> {
                int id = in.i32();
                arr(p, "saved").asList().removeIf(e -> (int) num(e.getAsJsonObject(), "id", 0) == id);
                arr(p, "alerts").asList().removeIf(e -> str(e.getAsJsonObject(), "saved").equals(String.valueOf(id)));
                yield saved(d);
            }
            case 11 -> {
                int id = in.i32();
                JsonObject s = find(arr(p, "saved"), id);
                yield s == null ? Wire.fail("No saved search " + id)
                        : new Wire.Out().blob(Base64.getDecoder().decode(str(s, "request"))).bytes();
            }
            case 12 -> new Wire.Out().i32(checkAlerts(d)).bytes();
            case 13 -> alerts(d);
            case 14 -> {
                p.add("alerts", new JsonArray());
                yield alerts(d);
            }
            case 25 -> {
                int at = in.i32();
                JsonArray alerts = arr(p, "alerts");
                for (int i = 0; i < alerts.size(); i++) {
                    if (at == -1 || at == i) alerts.get(i).getAsJsonObject().addProperty("read", true);
                }
                yield alerts(d);
            }
            case 15 -> finishTrip(d);
            case 16 -> trips(d);
            case 17 -> {
                JsonObject trip = find(arr(p, "trips"), in.i32());
                int item = in.i32();
                double paid = in.f64();
                if (trip == null || item < 0 || item >= arr(trip, "items").size()) yield Wire.fail("No such trip item");
                arr(trip, "items").get(item).getAsJsonObject().addProperty("paid", Double.isNaN(paid) ? null : paid);
                yield trips(d);
            }
            case 18 -> {
                JsonObject trip = find(arr(p, "trips"), in.i32());
                if (trip == null) yield Wire.fail("No such trip");
                arr(trip, "photos").add(in.str());
                yield trips(d);
            }
            case 26 -> {
                int id = in.i32();
                arr(p, "trips").asList().removeIf(e -> (int) num(e.getAsJsonObject(), "id", 0) == id);
                yield trips(d);
            }
            case 19 -> digest(d, in.u8() == 1);
            case 21 -> {
                // str server, str hint, str last error, i64 last update, i64 last reached, i64 next
                // update, i64 period ms, f64 backup miles.
                long last = (long) num(p, "lastUpdate", 0);
                String server = serverOrEmpty(d);
                yield new Wire.Out().str(server).str(server.isEmpty() ? "No server set" : d.packs.size() + " states, "
                        + d.stores.size() + " stores, " + d.products.size() + " products on the phone").str(str(p, "lastError"))
                        .i64(last).i64((long) num(p, "lastReached", 0)).i64(last == 0 ? 0 : last + PERIOD).i64(PERIOD)
                        .f64(num(p, "miles", 0)).bytes();
            }
            case 22 -> {
                p.addProperty("server", in.str().trim());
                yield settings(d);
            }
            case 23 -> {
                p.addProperty("miles", in.f64());
                yield settings(d);
            }
            case 27 -> {
                String name = in.str();
                for (String code : new ArrayList<>(d.packs.keySet())) {
                    if (code.equalsIgnoreCase(name) || d.stateName(code).equalsIgnoreCase(name)) {
                        new File(d.dir, "packs/" + code + ".json").delete();
                    }
                }
                try {
                    d.reload();
                } catch (java.io.IOException e) {
                    yield Wire.fail(e.getMessage());
                }
                Wire.Out o = new Wire.Out().i32(d.packs.size());
                for (String code : d.packs.keySet()) o.str(code).str(d.stateName(code));
                yield o.bytes();
            }
            default -> Wire.fail("Unknown profile message " + message);
        };
        d.saveProfile();
        return reply;
    }

    static String serverOrEmpty(CoreData d) {
        String s = str(d.profile, "server");
        return s.isEmpty() ? System.getProperty("pothole.baseUrl", "") : s;
    }

    /** Payload: str basis, list of str deal types, list of discounts {i32 rank, str brand, f64 price}. */
    static byte[] settings(CoreData d) {
        JsonObject p = d.profile;
        Wire.Out o = new Wire.Out().str(p.has("basis") ? str(p, "basis") : "best");
        List<String> deals = new ArrayList<>();
        for (JsonElement e : arr(p, "deals")) deals.add(e.getAsString());
        o.strs(deals).i32(arr(p, "discounts").size());
        for (JsonElement e : arr(p, "discounts")) {
            JsonObject x = e.getAsJsonObject();
            o.i32((int) num(x, "rank", 0)).str(str(x, "brand")).f64(num(x, "price", 0));
        }
        return o.bytes();
    }

    // ---- cart and trips ----

    /** The cart's lines grouped by store, in the order the stores were first added. */
    static Map<Integer, List<JsonObject>> cartByStore(CoreData d) {
        Map<Integer, List<JsonObject>> byStore = new LinkedHashMap<>();
        for (JsonElement e : arr(d.profile, "cart")) {
            JsonObject l = e.getAsJsonObject();
            if (d.price((int) num(l, "store", 0), (long) num(l, "product", 0)) == null) continue;
            byStore.computeIfAbsent((int) num(l, "store", 0), k -> new ArrayList<>()).add(l);
        }
        return byStore;
    }

    /**
     * Discounts from the profile: a brand's percentage off (rank 0 = any store, else that store),
     * then the store's best standing deal ("groupDeals", percent off) for a group the user ticked.
     */
    static double discounted(CoreData d, CoreData.Price p) {
        double price = p.price;
        for (JsonElement e : arr(d.profile, "discounts")) {
            JsonObject x = e.getAsJsonObject();
            int rank = (int) num(x, "rank", 0);
            if ((rank == 0 || rank == p.storeId()) && (str(x, "brand").isEmpty()
                    || str(x, "brand").equalsIgnoreCase(str(p.product, "brand")) || str(x, "brand").equalsIgnoreCase(str(p.store, "brand")))) {
                price = price * (1 - num(x, "price", 0) / 100);
            }
        }
        JsonObject groups = p.store.has("groupDeals") ? p.store.getAsJsonObject("groupDeals") : new JsonObject();
        double group = 0;
        for (JsonElement t : arr(d.profile, "deals")) group = Math.max(group, num(groups, t.getAsString(), 0));
        return price * (1 - group / 100);
    }

    /** The price a search row shows by the profile's basis: the regular one, the menu's, or with my discounts (best). */
    static double effective(CoreData d, CoreData.Price p) {
        return switch (str(d.profile, "basis")) {
            case "regular" -> p.was > p.price ? p.was : p.price;
            case "sale" -> p.price;
            default -> discounted(d, p);
        };
    }

    /** Payload: the reads of CartActivity.renderProfile: stores with their items, totals, warnings. */
    static byte[] cart(CoreData d) {
        Map<Integer, List<JsonObject>> byStore = cartByStore(d);
        JsonObject paidAt = obj(d.profile, "paid");
        Wire.Out o = new Wire.Out().i32(byStore.size());
        double subtotal = 0, taxes = 0, paidTotal = Double.NaN, planned = 0, salesOff = 0, typicalDiff = 0;
        boolean unknownTax = false;
        List<String> warnings = new ArrayList<>();
        for (Map.Entry<Integer, List<JsonObject>> e : byStore.entrySet()) {
            JsonObject s = d.stores.get(e.getKey());
            String state = d.storeStates.get(e.getKey());
            double spent = 0, dropped = 0, under = 0;
            for (JsonObject l : e.getValue()) {
                CoreData.Price p = d.price(e.getKey(), (long) num(l, "product", 0));
                double price = discounted(d, p);
                spent += price;
                if (!Double.isNaN(p.was) && p.was > p.price) dropped += p.was - p.price;
                under += d.typical(p.productId()) - price;
            }
            Double rate = d.taxRate(state);
            boolean included = rate != null && Double.isNaN(rate), unknown = rate == null;
            double tax = included || unknown ? 0 : spent * rate / 100;
            double paid = num(paidAt, String.valueOf(e.getKey()), Double.NaN);
            if (!Double.isNaN(paid)) {
                paidTotal = (Double.isNaN(paidTotal) ? 0 : paidTotal) + paid;
                planned += spent + tax;
            }
            subtotal += spent;
            taxes += tax;
            salesOff += dropped;
            typicalDiff += under;
            unknownTax |= unknown;
            if (Double.isNaN(num(s, "lat", Double.NaN))) warnings.add(str(s, "name") + " has no position; it is left out of route plans.");
            o.i32(e.getKey()).str(str(s, "name")).str(str(s, "city")).f64(num(s, "lat", Double.NaN)).f64(num(s, "lon", Double.NaN))
                    .f64(spent).f64(tax).f64(rate == null ? Double.NaN : rate).flag(included).flag(unknown).f64(spent + tax)
                    .f64(paid).f64(dropped).f64(round(under)).i32(e.getValue().size());
            for (JsonObject l : e.getValue()) {
                CoreData.Price p = d.price(e.getKey(), (long) num(l, "product", 0));
                o.i32((int) num(l, "line", 0)).str(str(p.product, "title")).str(str(p.product, "brand")).f64(discounted(d, p))
                        .flag(l.get("checked").getAsBoolean());
            }
        }
        Set<String> states = new LinkedHashSet<>();
        for (int id : byStore.keySet()) states.add(d.storeStates.get(id));
        if (states.size() > 1) warnings.add("The cart spans " + states.size() + " states: " + String.join(", ", states) + ".");
        return o.f64(subtotal).f64(taxes).f64(subtotal + taxes).f64(paidTotal)
                .f64(Double.isNaN(paidTotal) ? 0 : paidTotal - planned).f64(salesOff).f64(round(typicalDiff))
                .flag(unknownTax).strs(warnings).bytes();
    }

    /** Turns the cart into a trip (the bill per item with the store's tax) and empties it. Payload: i32 trip id. */
    static byte[] finishTrip(CoreData d) {
        Map<Integer, List<JsonObject>> byStore = cartByStore(d);
        if (byStore.isEmpty()) return Wire.fail("The cart is empty.");
        JsonObject trip = new JsonObject();
        int id = d.nextId("nextTrip");
        trip.addProperty("id", id);
        trip.addProperty("date", System.currentTimeMillis());
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject>> e : byStore.entrySet()) {
            Double rate = d.taxRate(d.storeStates.get(e.getKey()));
            double paidAtStore = num(obj(d.profile, "paid"), String.valueOf(e.getKey()), Double.NaN), spentAtStore = 0;
            for (JsonObject l : e.getValue()) spentAtStore += discounted(d, d.price(e.getKey(), (long) num(l, "product", 0)));
            for (JsonObject l : e.getValue()) {
                CoreData.Price p = d.price(e.getKey(), (long) num(l, "product", 0));
                JsonObject item = new JsonObject();
                double price = discounted(d, p);
                item.addProperty("title", str(p.product, "title"));
                item.addProperty("brand", str(p.product, "brand"));
                item.addProperty("store", str(p.store, "name"));
                item.addProperty("price", price);
                item.addProperty("tax", rate == null || Double.isNaN(rate) ? 0 : price * rate / 100);
                item.addProperty("typical", d.typical(p.productId()));
                // A store's paid amount is spread over its items by price.
                if (!Double.isNaN(paidAtStore)) item.addProperty("paid", paidAtStore * price / spentAtStore);
                items.add(item);
            }
        }
        trip.add("items", items);
        arr(d.profile, "trips").add(trip);
        d.profile.add("cart", new JsonArray());
        d.profile.add("paid", new JsonObject());
        return new Wire.Out().i32(id).bytes();
    }

    /** Payload: the reads of TripsActivity.showTrips: trips newest first with items and photos, then months. */
    static byte[] trips(CoreData d) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement e : arr(d.profile, "trips")) trips.add(0, e.getAsJsonObject());
        Wire.Out o = new Wire.Out().i32(trips.size());
        Map<String, double[]> months = new LinkedHashMap<>();
        for (JsonObject t : trips) {
            double total = 0, tax = 0, paid = Double.NaN, saved = 0;
            for (JsonElement e : arr(t, "items")) {
                JsonObject i = e.getAsJsonObject();
                total += num(i, "price", 0);
                tax += num(i, "tax", 0);
                saved += Math.max(0, num(i, "typical", 0) - num(i, "price", 0));
                if (!Double.isNaN(num(i, "paid", Double.NaN))) paid = (Double.isNaN(paid) ? 0 : paid) + num(i, "paid", 0);
            }
            long date = (long) num(t, "date", 0);
            o.i32((int) num(t, "id", 0)).i64(date).f64(total).f64(tax).f64(paid).i32(arr(t, "items").size());
            for (JsonElement e : arr(t, "items")) {
                JsonObject i = e.getAsJsonObject();
                o.str(str(i, "title")).str(str(i, "brand")).str(str(i, "store")).f64(num(i, "price", 0)).f64(num(i, "tax", 0))
                        .f64(num(i, "paid", Double.NaN));
            }
            List<String> photos = new ArrayList<>();
            for (JsonElement e : arr(t, "photos")) photos.add(e.getAsString());
            o.strs(photos);
            double[] m = months.computeIfAbsent(ShadowCore.month(date), k -> new double[4]);
            m[0]++;
            m[1] += total + tax;
            m[2] += Double.isNaN(paid) ? 0 : paid;
            m[3] += saved;
        }
        o.i32(months.size());
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            double[] m = e.getValue();
            o.str(e.getKey()).i32((int) m[0]).f64(m[1]).f64(m[2]).f64(round(m[3]));
        }
        return o.bytes();
    }

    // ---- saved searches, alerts, digest ----

    static CoreData.Query savedQuery(JsonObject s) {
        return CoreData.query(Base64.getDecoder().decode(str(s, "request")));
    }

    /** Payload: list of {i32 id, str name, str mode, f64 threshold, f64 best so far (NaN), i64 saved}. */
    static byte[] saved(CoreData d) {
        JsonArray saved = arr(d.profile, "saved");
        Wire.Out o = new Wire.Out().i32(saved.size());
        for (JsonElement e : saved) {
            JsonObject s = e.getAsJsonObject();
            o.i32((int) num(s, "id", 0)).str(str(s, "name")).str(str(s, "mode")).f64(num(s, "threshold", 0))
                    .f64(num(s, "best", Double.NaN)).i64((long) num(s, "saved", 0));
        }
        return o.bytes();
    }

    /** Payload: list of {str saved search id, str kind, str target, i64 time, u8 read}, newest first. */
    static byte[] alerts(CoreData d) {
        List<JsonObject> alerts = new ArrayList<>();
        for (JsonElement e : arr(d.profile, "alerts")) alerts.add(e.getAsJsonObject());
        Wire.Out o = new Wire.Out().i32(alerts.size());
        for (JsonObject a : alerts) {
            o.str(str(a, "saved")).str(str(a, "kind")).str(str(a, "target")).i64((long) num(a, "time", 0))
                    .flag(a.has("read") && a.get("read").getAsBoolean());
        }
        return o.bytes();
    }

    /**
     * Runs every saved search and raises its alert: new_low on a lower best price, drop when the
     * best falls by threshold percent, new_match on rows not seen before, follow_cheapest when the
     * cheapest store changes. Returns the number of new alerts (newest are put first).
     */
    static int checkAlerts(CoreData d) {
        int raised = 0;
        for (JsonElement e : arr(d.profile, "saved")) {
            JsonObject s = e.getAsJsonObject();
            List<CoreData.Price> rows = d.search(savedQuery(s));
            CoreData.Price cheapest = null;
            Set<String> keys = new LinkedHashSet<>();
            for (CoreData.Price p : rows) {
                if (cheapest == null || p.price < cheapest.price) cheapest = p;
                keys.add(p.productId() + ":" + p.storeId());
            }
            double before = num(s, "best", Double.NaN);
            String name = str(s, "name"), mode = str(s, "mode");
            List<String> targets = new ArrayList<>();
            if (cheapest != null && !Double.isNaN(before)) {
                String at = name + ": " + str(cheapest.product, "title") + " at " + str(cheapest.store, "name")
                        + String.format(Locale.US, " for $%.2f", cheapest.price);
                if (mode.equals("new_low") && cheapest.price < before) targets.add("New low|" + at);
                if (mode.equals("drop") && cheapest.price <= before * (1 - num(s, "threshold", 0) / 100)) targets.add("Price drop|" + at);
                if (mode.equals("follow_cheapest") && (int) num(s, "cheapestStore", 0) != cheapest.storeId()) {
                    targets.add("Cheapest store changed|" + at);
                }
            }
            if (mode.equals("new_match") && s.has("keys")) {
                Set<String> seen = new LinkedHashSet<>();
                for (JsonElement k : arr(s, "keys")) seen.add(k.getAsString());
                for (CoreData.Price p : rows) {
                    if (!seen.contains(p.productId() + ":" + p.storeId())) {
                        targets.add("New match|" + name + ": " + str(p.product, "title") + " at " + str(p.store, "name"));
                    }
                }
            }
            for (String t : targets) {
                JsonObject a = new JsonObject();
                a.addProperty("saved", String.valueOf((int) num(s, "id", 0)));
                a.addProperty("kind", t.substring(0, t.indexOf('|')));
                a.addProperty("target", t.substring(t.indexOf('|') + 1));
                a.addProperty("time", System.currentTimeMillis());
                a.addProperty("read", false);
                arr(d.profile, "alerts").asList().add(0, a);
                raised++;
            }
            if (cheapest != null && (Double.isNaN(before) || cheapest.price < before)) s.addProperty("best", cheapest.price);
            if (cheapest != null) s.addProperty("cheapestStore", cheapest.storeId());
            JsonArray k = new JsonArray();
            keys.forEach(k::add);
            s.add("keys", k);
        }
        return raised;
    }

    /**
     * Payload: list of sections, one per saved search: str title, list of str best deals now (up
     * to three), list of str notes (its alerts of the last day, or week when weekly).
     */
    static byte[] digest(CoreData d, boolean weekly) {
        long since = System.currentTimeMillis() - (weekly ? 7 : 1) * CoreData.DAY;
        JsonArray saved = arr(d.profile, "saved");
        Wire.Out o = new Wire.Out().i32(saved.size());
        for (JsonElement e : saved) {
            JsonObject s = e.getAsJsonObject();
            CoreData.Query q = savedQuery(s);
            q.sort = "price:asc";
            q.limit = 3;
            List<String> deals = new ArrayList<>(), notes = new ArrayList<>();
            for (CoreData.Price p : d.search(q)) {
                deals.add(str(p.product, "title") + " at " + str(p.store, "name") + String.format(Locale.US, ": $%.2f", p.price));
            }
            for (JsonElement a : arr(d.profile, "alerts")) {
                JsonObject x = a.getAsJsonObject();
                if (str(x, "saved").equals(String.valueOf((int) num(s, "id", 0))) && num(x, "time", 0) >= since) {
                    notes.add(str(x, "kind") + ": " + str(x, "target"));
                }
            }
            o.str(str(s, "name")).strs(deals).strs(notes);
        }
        return o.bytes();
    }

    // ---- trip planning ----

    /**
     * Request: f64 lat, f64 lon (NaN: from the saved home, else the first store), i32 minutes per stop,
     * i64 leave at (0 for now), u8 1 when planned from the current position. Orders the stores
     * with unticked items by nearest neighbour from the start. Payload: f64 minutes, f64 miles,
     * u8 from here, str times, u8 stop count, list of str warnings, list of stops {i32 id, str name,
     * str city, f64 lat, f64 lon, str address, str phone}, str directions to the first stop,
     * list of str route urls from the start, list of str route urls from wherever the phone is.
     */
    static byte[] trip(CoreData d, Wire.In in) {
        double lat = in.f64(), lon = in.f64();
        int perStop = in.i32();
        long leave = in.i64();
        boolean fromHere = in.u8() == 1;
        Map<Integer, List<JsonObject>> byStore = cartByStore(d);
        if (byStore.isEmpty()) return Wire.fail("The cart is empty.");
        List<JsonObject> left = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        for (Map.Entry<Integer, List<JsonObject>> e : byStore.entrySet()) {
            JsonObject s = d.stores.get(e.getKey());
            boolean done = e.getValue().stream().allMatch(l -> l.get("checked").getAsBoolean());
            if (Double.isNaN(num(s, "lat", Double.NaN))) warnings.add(str(s, "name") + " has no position and is left out.");
            else if (!done) left.add(s);
        }
        if (left.isEmpty()) return Wire.fail("Every stop is done");
        double[] home = home();
        if (Double.isNaN(lat)) {
            lat = home != null ? home[0] : num(left.get(0), "lat", 0);
            lon = home != null ? home[1] : num(left.get(0), "lon", 0);
        }
        List<JsonObject> order = new ArrayList<>();
        double miles = 0, atLat = lat, atLon = lon, minutes = 0;
        long start = leave == 0 ? System.currentTimeMillis() : leave;
        while (!left.isEmpty()) {
            JsonObject next = null;
            double best = Double.MAX_VALUE;
            for (JsonObject s : left) {
                double m = CoreData.miles(atLat, atLon, num(s, "lat", 0), num(s, "lon", 0));
                if (m < best) {
                    best = m;
                    next = s;
                }
            }
            left.remove(next);
            order.add(next);
            // Roads run about a quarter longer than the straight line, at about 30 mph.
            miles += best * 1.25;
            minutes += best * 1.25 / 30 * 60;
            if (!openAt(next, start + (long) (minutes * 60_000))) warnings.add(str(next, "name") + " may be closed when you get there.");
            minutes += perStop;
            atLat = num(next, "lat", 0);
            atLon = num(next, "lon", 0);
        }
        String times = (leave == 0 ? "Leave now" : "Leave at " + clock(leave)) + ", done around " + clock(start + (long) (minutes * 60_000));
        Wire.Out o = new Wire.Out().f64(minutes).f64(miles).flag(fromHere).str(times).u8(order.size()).strs(warnings).i32(order.size());
        for (JsonObject s : order) {
            o.i32(s.get("id").getAsInt()).str(str(s, "name")).str(str(s, "city")).f64(num(s, "lat", 0)).f64(num(s, "lon", 0))
                    .str(str(s, "city") + ", " + d.storeStates.get(s.get("id").getAsInt())).str(str(s, "phone"));
        }
        o.str(directions(null, order.subList(0, 1)).get(0));
        return o.strs(directions(new double[] {lat, lon}, order)).strs(directions(null, order)).bytes();
    }

    /**
     * Google Maps direction links in parts of at most nine waypoints (none at the origin), each part
     * starting where the last ended.
     */
    static List<String> directions(double[] origin, List<JsonObject> stops) {
        List<String> urls = new ArrayList<>();
        int i = 0;
        do {
            int end = Math.min(stops.size(), i + 10);
            List<JsonObject> part = stops.subList(i, end);
            JsonObject dest = part.get(part.size() - 1);
            StringBuilder u = new StringBuilder("https://www.google.com/maps/dir/?api=1");
            if (origin != null) u.append("&origin=").append(origin[0]).append(',').append(origin[1]);
            u.append("&destination=").append(num(dest, "lat", 0)).append(',').append(num(dest, "lon", 0)).append("&travelmode=driving");
            List<String> points = new ArrayList<>();
            for (JsonObject s : part.subList(0, part.size() - 1)) {
                boolean atOrigin = origin != null && num(s, "lat", 0) == origin[0] && num(s, "lon", 0) == origin[1];
                if (!atOrigin) points.add(num(s, "lat", 0) + "," + num(s, "lon", 0));
            }
            if (!points.isEmpty()) u.append("&waypoints=").append(String.join("%7C", points));
            urls.add(u.toString());
            origin = new double[] {num(dest, "lat", 0), num(dest, "lon", 0)};
            i = end;
        } while (i < stops.size());
        return urls;
    }

    /** The home saved in Settings (the app's "roads" preferences, where its search starts), or null. */
    static double[] home() {
        android.content.SharedPreferences roads = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("roads", 0);
        return roads.contains("zip") ? new double[] {roads.getFloat("lat", 0), roads.getFloat("lon", 0)} : null;
    }

    /** Miles from the saved home to the store, to a tenth; NaN without a home or a position. */
    static double fromHome(JsonObject store) {
        double[] home = home();
        double miles = home == null ? Double.NaN
                : CoreData.miles(home[0], home[1], num(store, "lat", Double.NaN), num(store, "lon", Double.NaN));
        return Double.isNaN(miles) ? miles : Math.round(miles * 10) / 10.0;
    }

    static boolean openAt(JsonObject store, long ms) {
        JsonArray hours = arr(store, "hours");
        if (hours.size() != 7) return true;
        LocalDateTime t = local(ms);
        String h = hours.get(t.getDayOfWeek().getValue() - 1).getAsString();
        if (!h.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d")) return false;
        String now = String.format(Locale.US, "%02d:%02d", t.getHour(), t.getMinute());
        return now.compareTo(h.substring(0, 5)) >= 0 && now.compareTo(h.substring(6)) < 0;
    }

    static String clock(long ms) {
        LocalDateTime t = local(ms);
        return String.format(Locale.US, "%d:%02d", t.getHour(), t.getMinute());
    }

    // ---- trackers ----

    /**
     * Messages: 1 list; 2 new tracker (str name, then u8 0 + i32 length + search request, u8 2 +
     * i64 product, or u8 3 + str brand); 3 one tracker (i32 id); 4 remove (i32 id); 5 reset the
     * baseline (i32 id); 6 count all again; 7 items (i32 id, i32 store or 0, str category or "");
     * 8 add a store to a store list (i32 list id, 0 for a new list; i32 store). 1, 2, 4, 6 and 8
     * reply with the list, 3 and 5 with the tracker.
     */
    static byte[] trackers(CoreData d, Wire.In in) {
        int message = in.u8();
        JsonArray all = arr(d.profile, "trackers");
        byte[] reply;
        switch (message) {
            case 1 -> reply = listing(d);
            case 2 -> {
                JsonObject t = new JsonObject();
                t.addProperty("id", d.nextId("nextTracker"));
                t.addProperty("title", in.str());
                int type = in.u8();
                if (type == 0) {
                    t.addProperty("kind", "area");
                    t.addProperty("request", Base64.getEncoder().encodeToString(in.blob()));
                } else if (type == 2) {
                    t.addProperty("kind", "product");
                    t.addProperty("product", in.i64());
                } else if (type == 3) {
                    t.addProperty("kind", "brand");
                    t.addProperty("brand", in.str());
                } else return Wire.fail("Unknown tracker type " + type);
                start(d, t);
                all.add(t);
                reply = listing(d);
            }
            case 3, 5 -> {
                JsonObject t = find(all, in.i32());
                if (t == null) return Wire.fail("No such tracker");
                if (message == 5) start(d, t);
                reply = tracker(d, t);
            }
            case 4 -> {
                int id = in.i32();
                all.asList().removeIf(e -> (int) num(e.getAsJsonObject(), "id", 0) == id);
                reply = listing(d);
            }
            case 6 -> {
                recount(d);
                reply = listing(d);
            }
            case 7 -> reply = items(d, find(all, in.i32()), in.i32(), in.str());
            case 8 -> {
                int id = in.i32(), store = in.i32();
                if (!d.stores.containsKey(store)) return Wire.fail("No store " + store);
                JsonObject t = find(all, id);
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("id", d.nextId("nextTracker"));
                    t.addProperty("title", "Store list " + (int) num(t, "id", 0));
                    t.addProperty("kind", "stores");
                    all.add(t);
                }
                arr(t, "stores").add(store);
                start(d, t);
                reply = listing(d);
            }
            default -> {
                return Wire.fail("Unknown tracker message " + message);
            }
        }
        d.saveProfile();
        return reply;
    }

    static List<CoreData.Price> matches(CoreData d, JsonObject t) {
        List<CoreData.Price> out = new ArrayList<>();
        switch (str(t, "kind")) {
            case "area" -> out.addAll(d.search(CoreData.query(Base64.getDecoder().decode(str(t, "request")))));
            case "product" -> out.addAll(d.pricesOf((long) num(t, "product", 0)));
            default -> {
                for (CoreData.Price p : d.prices) {
                    if (str(t, "kind").equals("brand") ? str(p.product, "brand").equalsIgnoreCase(str(t, "brand"))
                            : arr(t, "stores").contains(new com.google.gson.JsonPrimitive(p.storeId()))) out.add(p);
                }
            }
        }
        return out;
    }

    /** A price per gram where the product has a weight, else the price. */
    static double value(CoreData.Price p) {
        return p.grams() > 0 ? p.perGram() : p.price;
    }

    static Map<String, List<CoreData.Price>> byCategory(List<CoreData.Price> prices) {
        Map<String, List<CoreData.Price>> out = new LinkedHashMap<>();
        for (CoreData.Price p : prices) out.computeIfAbsent(str(p.product, "type"), k -> new ArrayList<>()).add(p);
        return out;
    }

    static double typical(List<CoreData.Price> prices) {
        List<Double> v = new ArrayList<>();
        for (CoreData.Price p : prices) v.add(value(p));
        return CoreData.median(v);
    }

    /** Sets the baseline to today's prices and counts once. */
    static void start(CoreData d, JsonObject t) {
        long now = System.currentTimeMillis();
        if (!t.has("since")) t.addProperty("since", now);
        t.addProperty("baselineAt", now);
        JsonObject baseline = new JsonObject(), items = new JsonObject();
        List<CoreData.Price> m = matches(d, t);
        for (Map.Entry<String, List<CoreData.Price>> e : byCategory(m).entrySet()) baseline.addProperty(e.getKey(), typical(e.getValue()));
        for (CoreData.Price p : m) items.addProperty(p.productId() + ":" + p.storeId(), value(p));
        t.add("baseline", baseline);
        t.add("items", items);
        t.addProperty("counts", 0);
        count(d, t);
    }

    /** Adds today's typical price of each category to the tracker's history, one point a day. */
    static void count(CoreData d, JsonObject t) {
        long now = System.currentTimeMillis();
        JsonObject history = obj(t, "history");
        List<CoreData.Price> m = matches(d, t);
        for (Map.Entry<String, List<CoreData.Price>> e : byCategory(m).entrySet()) {
            JsonArray point = new JsonArray(), points = arr(history, e.getKey());
            point.add(now);
            point.add(typical(e.getValue()));
            // A count on the day of the last point takes its place.
            if (!points.isEmpty() && day(points.get(points.size() - 1).getAsJsonArray().get(0).getAsLong()).equals(day(now))) {
                points.remove(points.size() - 1);
            }
            points.add(point);
        }
        t.addProperty("counts", num(t, "counts", 0) + 1);
        t.addProperty("counted", now);
        t.addProperty("count", m.size());
    }

    /** The phone's local time at ms. */
    static LocalDateTime local(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    static LocalDate day(long ms) {
        return local(ms).toLocalDate();
    }

    static void recount(CoreData d) {
        for (JsonElement e : arr(d.profile, "trackers")) count(d, e.getAsJsonObject());
    }

    static double change(double now, double base) {
        return base > 0 && !Double.isNaN(now) ? round((now - base) / base * 100) : 0;
    }

    /** Payload: list of {i32 id, str title, str kind, str change text ("" none yet), f64 change %, i32 prices, i64 counted}. */
    static byte[] listing(CoreData d) {
        JsonArray all = arr(d.profile, "trackers");
        Wire.Out o = new Wire.Out().i32(all.size());
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            List<CoreData.Price> m = matches(d, t);
            double sum = 0;
            int n = 0;
            for (Map.Entry<String, List<CoreData.Price>> c : byCategory(m).entrySet()) {
                sum += change(typical(c.getValue()), num(obj(t, "baseline"), c.getKey(), Double.NaN)) * c.getValue().size();
                n += c.getValue().size();
            }
            // A change is there once the tracker was counted again after its baseline.
            o.i32((int) num(t, "id", 0)).str(str(t, "title")).str(str(t, "kind")).str(num(t, "counts", 0) > 1 ? "typical price" : "")
                    .f64(n == 0 ? 0 : round(sum / n)).i32(m.size()).i64((long) num(t, "counted", 0));
        }
        return o.bytes();
    }

    /** Payload: the reads of TrackerActivity.showTracker. */
    static byte[] tracker(CoreData d, JsonObject t) {
        List<CoreData.Price> m = matches(d, t);
        Map<String, List<CoreData.Price>> cats = byCategory(m);
        List<String> warnings = new ArrayList<>();
        Wire.Out o = new Wire.Out().str(str(t, "title")).str(str(t, "kind")).i64((long) num(t, "since", 0))
                .i64((long) num(t, "baselineAt", 0)).i64((long) num(t, "counted", 0)).i32(cats.size());
        long cutoff = System.currentTimeMillis() - 45 * CoreData.DAY;
        for (Map.Entry<String, List<CoreData.Price>> c : cats.entrySet()) {
            double typical = typical(c.getValue()), base = num(obj(t, "baseline"), c.getKey(), Double.NaN), cheapest = Double.NaN;
            int sale = 0, fake = 0;
            for (CoreData.Price p : c.getValue()) {
                if (!(value(p) >= cheapest)) cheapest = value(p);
                if (Double.isNaN(p.was) || p.was <= p.price) continue;
                sale++;
                double regular = Double.NaN;
                for (double[] h : p.history) if (h[0] >= cutoff && !(h[1] <= regular)) regular = h[1];
                if (!Double.isNaN(regular) && p.was > regular) {
                    fake++;
                    warnings.add(String.format(Locale.US, "%s at %s: was $%.2f, but it cost at most $%.2f", str(p.product, "title"),
                            str(p.store, "name"), p.was, regular));
                }
            }
            JsonArray points = arr(obj(t, "history"), c.getKey());
            o.str(c.getKey()).str(c.getValue().stream().allMatch(p -> p.grams() > 0) ? "/g" : "").f64(typical).f64(base)
                    .f64(change(typical, base)).f64(cheapest).i32(c.getValue().size())
                    .i32((int) c.getValue().stream().filter(p -> p.stock > 0).count()).i32(sale).i32(fake)
                    .i32(points.size());
            for (JsonElement p : points) o.i64(p.getAsJsonArray().get(0).getAsLong()).f64(p.getAsJsonArray().get(1).getAsDouble());
        }
        // Stores by their rise against the baseline, the biggest first.
        Map<Integer, double[]> stores = new LinkedHashMap<>();
        for (CoreData.Price p : m) {
            double before = num(obj(t, "items"), p.productId() + ":" + p.storeId(), Double.NaN);
            double[] s = stores.computeIfAbsent(p.storeId(), k -> new double[3]);
            if (!Double.isNaN(before)) {
                s[0] += change(value(p), before);
                s[1]++;
            }
            s[2]++;
        }
        List<Map.Entry<Integer, double[]>> rows = new ArrayList<>(stores.entrySet());
        rows.sort((a, b) -> Double.compare(rise(b.getValue()), rise(a.getValue())));
        o.i32(rows.size());
        for (Map.Entry<Integer, double[]> r : rows) {
            JsonObject s = d.stores.get(r.getKey());
            o.i32(r.getKey()).str(str(s, "name")).str(str(s, "city")).f64(round(rise(r.getValue()))).i32((int) r.getValue()[2]);
        }
        return o.strs(warnings).bytes();
    }

    static double rise(double[] s) {
        return s[1] == 0 ? 0 : s[0] / s[1];
    }

    /** Payload: list of {str name, str store, str detail, str unit, f64 price, f64 baseline (NaN new), f64 change %}. */
    static byte[] items(CoreData d, JsonObject t, int store, String category) {
        if (t == null) return Wire.fail("No such tracker");
        List<CoreData.Price> rows = new ArrayList<>();
        for (CoreData.Price p : matches(d, t)) {
            if ((store == 0 || p.storeId() == store) && (category.isEmpty() || category.equals(str(p.product, "type")))) rows.add(p);
        }
        Wire.Out o = new Wire.Out().i32(rows.size());
        for (CoreData.Price p : rows) {
            double before = num(obj(t, "items"), p.productId() + ":" + p.storeId(), Double.NaN);
            o.str(str(p.product, "title")).str(str(p.store, "name")).str(str(p.product, "brand") + ", " + str(p.store, "city"))
                    .str(p.grams() > 0 ? "/g" : "").f64(value(p)).f64(before).f64(change(value(p), before));
        }
        return o.bytes();
    }

    // ---- helpers ----

    static JsonObject find(JsonArray list, int id) {
        for (JsonElement e : list) if ((int) num(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        return null;
    }

    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
