/*
 * Stand-in for the native library libpothole (test classpath only): a Robolectric shadow of
 * com.ixvalia.app.Core, registered in src/test/resources/robolectric.properties. The static
 * initializer is replaced, so loadLibrary is never called. Each native method decodes the request
 * as the app writes it, works on the data in the directory given to open (state packs fetched
 * from stubs/server by update, and the user's profile), and encodes the reply in the order its
 * caller reads it (layouts beside each method).
 */
package com.ixvalia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvalia.app.Core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Implements(Core.class)
public class ShadowCore {
    static CoreData data;
    static volatile String updateProgress = "";
    static volatile String backupProgress = "";

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static void reset() {
        data = null;
        updateProgress = "";
        backupProgress = "";
    }

    interface Body {
        byte[] run(CoreData d) throws Exception;
    }

    /** Runs a call on the open data; a missing open or any error becomes a failure reply. */
    static synchronized byte[] call(Body body) {
        if (data == null) return Wire.fail("The data is not open");
        try {
            if (data.resting) {
                data = new CoreData(data.dir);
            }
            return body.run(data);
        } catch (Exception | Error e) {
            return Wire.fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    // ---- opening, states, update, backup ----

    @Implementation
    public static synchronized byte[] open(String path) {
        try {
            data = new CoreData(new File(path, "pothole"));
        } catch (IOException | RuntimeException e) {
            return Wire.fail("Can't open " + path + ": " + e.getMessage());
        }
        return states();
    }

    @Implementation
    public static byte[] openQuiet(String path) {
        return open(path);
    }

    /** Payload: list of {str code, str name, i32 version, i64 bytes, i64 written ms, i32 stores, i32 products}. */
    @Implementation
    public static byte[] states() {
        return call(d -> snapshots(d).bytes());
    }

    static Wire.Out snapshots(CoreData d) {
        Wire.Out o = new Wire.Out().i32(d.packs.size());
        for (Map.Entry<String, JsonObject> e : d.packs.entrySet()) {
            JsonObject pack = e.getValue();
            o.str(e.getKey()).str(d.stateName(e.getKey())).i32((int) CoreData.num(pack, "version", 0))
                    .i64(new File(d.dir, "packs/" + e.getKey() + ".json").length()).i64(d.packTimes.get(e.getKey()))
                    .i32(CoreData.arr(pack, "stores").size()).i32(CoreData.arr(pack, "products").size());
        }
        return o;
    }

    /**
     * Request: i32 count + str state codes, u8 apply. Fetches states.json; with apply set it fetches
     * the pack of each named state (all downloaded ones when none is named) that is newer on the
     * server. Payload: u8 updated, str message, list of segments {str code, str name, i32 from,
     * i32 to, str detail, i64 bytes}, list of server states {str code, str name, i32 version,
     * i64 bytes, i32 stores, i32 products, i64 data date, u8 downloaded}, i32 new alerts.
     */
    @Implementation
    public static byte[] update(byte[] request) {
        return call(d -> {
            Wire.In in = new Wire.In(request);
            List<String> codes = new ArrayList<>();
            for (int n = in.i32(), i = 0; i < n; i++) codes.add(in.str().toUpperCase(Locale.US));
            boolean apply = in.u8() == 1;
            String base = baseUrl(d);
            JsonArray server;
            try {
                updateProgress = "the state list";
                server = JsonParser.parseString(new String(fetch(base + "states.json"), StandardCharsets.UTF_8)).getAsJsonArray();
                CoreData.write(new File(d.dir, "states.json"), server.toString());
                d.profile.addProperty("lastReached", System.currentTimeMillis());
                d.profile.addProperty("lastError", "");
            } catch (IOException e) {
                updateProgress = "";
                d.profile.addProperty("lastError", "Can't reach the server: " + e.getMessage());
                d.saveProfile();
                return new Wire.Out().u8(0).str("Can't reach the server: " + e.getMessage()).i32(0).i32(0).i32(0).bytes();
            }
            // A state may be named instead of coded.
            for (JsonElement e : server) {
                int at = codes.indexOf(CoreData.str(e.getAsJsonObject(), "name").toUpperCase(Locale.US));
                if (at >= 0) codes.set(at, CoreData.str(e.getAsJsonObject(), "code"));
            }
            if (codes.isEmpty()) codes.addAll(d.packs.keySet());
            Wire.Out segments = new Wire.Out();
            int segmentCount = 0;
            boolean ok = true;
            String message = "";
            if (apply) {
                int done = 0;
                for (String code : codes) {
                    JsonObject info = null;
                    for (JsonElement e : server) if (CoreData.str(e.getAsJsonObject(), "code").equals(code)) info = e.getAsJsonObject();
                    done++;
                    if (info == null) {
                        message = code + " has no data on the server.";
                        ok = false;
                        continue;
                    }
                    int from = d.packs.containsKey(code) ? (int) CoreData.num(d.packs.get(code), "version", 0) : 0;
                    int to = (int) CoreData.num(info, "version", 0);
                    String detail = "up to date";
                    if (to != from) {
                        updateProgress = code + " " + done + "/" + codes.size();
                        try {
                            byte[] pack = fetch(base + "packs/" + code + ".json");
                            Files.write(new File(d.dir, "packs/" + code + ".json").toPath(), pack);
                            detail = CoreData.num(info, "stores", 0) + " stores, " + CoreData.num(info, "products", 0) + " products";
                            detail = detail.replace(".0 ", " ");
                        } catch (IOException e) {
                            detail = "failed: " + e.getMessage();
                            ok = false;
                        }
                    }
                    segments.str(code).str(CoreData.str(info, "name")).i32(from).i32(to).str(detail)
                            .i64((long) CoreData.num(info, "size", 0));
                    segmentCount++;
                }
                d.reload();
                d.profile.addProperty("lastUpdate", System.currentTimeMillis());
                Profile.recount(d);
            }
            int alerts = apply ? Profile.checkAlerts(d) : 0;
            d.saveProfile();
            updateProgress = "";
            Wire.Out o = new Wire.Out().flag(ok).str(message).i32(segmentCount);
            o.out.write(segments.bytes(), 1, segments.out.size() - 1);
            o.i32(server.size());
            for (JsonElement e : server) {
                JsonObject s = e.getAsJsonObject();
                String code = CoreData.str(s, "code");
                o.str(code).str(CoreData.str(s, "name")).i32((int) CoreData.num(s, "version", 0))
                        .i64((long) CoreData.num(s, "size", 0)).i32((int) CoreData.num(s, "stores", 0))
                        .i32((int) CoreData.num(s, "products", 0)).i64((long) CoreData.num(s, "date", 0))
                        .flag(d.packs.containsKey(code));
            }
            return o.i32(alerts).bytes();
        });
    }

    /** Caches the server's state list when none is cached yet (before the first update); quiet when offline. */
    static void knowStates(CoreData d) {
        if (!d.serverStates().isEmpty()) return;
        try {
            CoreData.write(new File(d.dir, "states.json"), new String(fetch(baseUrl(d) + "states.json"), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // Offline: callers then see no states.
        }
    }

    /** The places of every state: from the loaded packs, else from the server's pack (cached in places/). */
    static Map<String, JsonArray> allPlaces(CoreData d) {
        knowStates(d);
        Map<String, JsonArray> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : d.packs.entrySet()) out.put(e.getKey(), CoreData.arr(e.getValue(), "places"));
        for (JsonElement e : d.serverStates()) {
            String code = CoreData.str(e.getAsJsonObject(), "code");
            if (out.containsKey(code)) continue;
            File cached = new File(d.dir, "places/" + code + ".json");
            try {
                if (!cached.exists()) {
                    JsonObject pack = JsonParser.parseString(new String(fetch(baseUrl(d) + "packs/" + code + ".json"),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    CoreData.write(cached, CoreData.arr(pack, "places").toString());
                }
                out.put(code, CoreData.parse(cached).getAsJsonArray());
            } catch (IOException | RuntimeException ex) {
                // A state the server can't give stays without places.
            }
        }
        return out;
    }

    static String baseUrl(CoreData d) {
        String server = CoreData.str(d.profile, "server");
        if (server.isEmpty()) server = System.getProperty("pothole.baseUrl", "");
        if (server.isEmpty()) throw new IllegalStateException("No server set");
        return server.endsWith("/") ? server : server + "/";
    }

    static byte[] fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        if (c.getResponseCode() != 200) throw new IOException(url + ": HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Payload: str what the running update is doing, empty when none runs. */
    @Implementation
    public static byte[] updateProgress() {
        return new Wire.Out().str(updateProgress).bytes();
    }

    /** Payload: str what the running backup is doing, empty when none runs. */
    @Implementation
    public static byte[] backupProgress() {
        return new Wire.Out().str(backupProgress).bytes();
    }

    /**
     * Request: i32 minutes, f64 lat, f64 lon, f64 miles (NaN for the whole state). Writes
     * backup.json (profile and every pack) that importState reads. Payload: list of {str code,
     * u8 near the point, i32 stores, i32 products, str file}, then u8 1 when a pack is older than
     * the given minutes (the caller schedules another run).
     */
    @Implementation
    public static byte[] backup(byte[] request) {
        return call(d -> {
            Wire.In in = new Wire.In(request);
            int minutes = in.i32();
            double lat = in.f64(), lon = in.f64();
            JsonObject all = new JsonObject();
            all.add("profile", d.profile.deepCopy());
            JsonObject packs = new JsonObject();
            File file = new File(d.dir, "backup.json");
            Wire.Out o = new Wire.Out().i32(d.packs.size());
            boolean stale = false;
            JsonObject here = Double.isNaN(lat) ? null : d.stateAt(lat, lon);
            for (Map.Entry<String, JsonObject> e : d.packs.entrySet()) {
                backupProgress = e.getKey();
                packs.add(e.getKey(), e.getValue());
                stale |= System.currentTimeMillis() - d.packTimes.get(e.getKey()) > minutes * 60_000L;
                o.str(e.getKey()).flag(here != null && CoreData.str(here, "code").equals(e.getKey()))
                        .i32(CoreData.arr(e.getValue(), "stores").size()).i32(CoreData.arr(e.getValue(), "products").size())
                        .str(file.getPath());
            }
            all.add("packs", packs);
            all.add("states", d.serverStates());
            all.addProperty("written", System.currentTimeMillis());
            CoreData.write(file, CoreData.GSON.toJson(all));
            backupProgress = "";
            return o.flag(stale).bytes();
        });
    }

    /**
     * Reads a backup written by backup (profile and packs) or one state pack as served by
     * stubs/server (its state found from its stores' positions). Payload: as states().
     */
    @Implementation
    public static byte[] importState(String sourcePath) {
        return call(d -> {
            JsonObject in = CoreData.parse(new File(sourcePath)).getAsJsonObject();
            if (in.has("packs")) {
                for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("packs").entrySet()) {
                    CoreData.write(new File(d.dir, "packs/" + e.getKey() + ".json"), e.getValue().toString());
                }
                if (in.has("profile")) d.profile = in.getAsJsonObject("profile");
                if (in.has("states")) CoreData.write(new File(d.dir, "states.json"), in.get("states").toString());
            } else if (in.has("stores")) {
                JsonObject state = null;
                knowStates(d);
                for (JsonElement s : CoreData.arr(in, "stores")) {
                    JsonObject store = s.getAsJsonObject();
                    state = d.stateAt(CoreData.num(store, "lat", 0), CoreData.num(store, "lon", 0));
                    if (state != null) break;
                }
                if (state == null) return Wire.fail("No known state holds the stores of " + new File(sourcePath).getName());
                CoreData.write(new File(d.dir, "packs/" + CoreData.str(state, "code") + ".json"), in.toString());
            } else {
                return Wire.fail("Not a state file: " + new File(sourcePath).getName());
            }
            d.saveProfile();
            d.reload();
            return snapshots(d).bytes();
        });
    }

    /**
     * Request: u8 0 saves and lets the loaded data go (it is read again on the next call), any other
     * value only saves. Payload: empty.
     */
    @Implementation
    public static synchronized byte[] rest(byte[] request) {
        if (data != null) {
            data.saveProfile();
            data.resting = request.length > 0 && request[0] == 0;
        }
        return new Wire.Out().bytes();
    }

    // ---- search, product, store, places ----

    /**
     * Request: see CoreData.query. Payload: i32 matches, then list of {i64 product, str title,
     * str brand, str type, i32 store, i32 tier (the store again: product and tier key the offer),
     * str store name, str city, str state, f64 lat, f64 lon, f64 price, f64 effective price (by the
     * profile's basis and discounts), f64 was (NaN none), f64 per gram (NaN), f64 grams (0 none),
     * f64 miles (NaN without a point)}.
     */
    @Implementation
    public static byte[] search(byte[] request) {
        return call(d -> {
            CoreData.Query q = CoreData.query(request);
            int limit = q.limit;
            q.limit = Integer.MAX_VALUE;
            List<CoreData.Price> all = d.search(q);
            List<CoreData.Price> rows = all.subList(0, Math.min(all.size(), Math.max(limit, 0)));
            Wire.Out o = new Wire.Out().i32(all.size()).i32(rows.size());
            for (CoreData.Price p : rows) {
                o.i64(p.productId()).str(CoreData.str(p.product, "title")).str(CoreData.str(p.product, "brand"))
                        .str(CoreData.str(p.product, "type")).i32(p.storeId()).i32(p.storeId()).str(CoreData.str(p.store, "name"))
                        .str(CoreData.str(p.store, "city")).str(p.state).f64(CoreData.num(p.store, "lat", Double.NaN))
                        .f64(CoreData.num(p.store, "lon", Double.NaN)).f64(p.price).f64(Profile.effective(d, p)).f64(p.was).f64(p.perGram())
                        .f64(p.grams()).f64(p.miles);
            }
            return o.bytes();
        });
    }

    /** Request: str text. Payload: list of str, titles, brands, types and cities, prefix matches first. */
    @Implementation
    public static byte[] suggest(byte[] request) {
        return call(d -> {
            String text = new Wire.In(request).str().trim().toLowerCase(Locale.US);
            Set<String> first = new LinkedHashSet<>(), then = new LinkedHashSet<>();
            if (!text.isEmpty()) {
                for (CoreData.Price p : d.prices) {
                    for (String s : new String[] {CoreData.str(p.product, "title"), CoreData.str(p.product, "brand"),
                            CoreData.str(p.product, "type"), CoreData.str(p.store, "city")}) {
                        String l = s.toLowerCase(Locale.US);
                        if (l.startsWith(text)) first.add(s);
                        else if (l.contains(text)) then.add(s);
                    }
                }
            }
            first.addAll(then);
            List<String> out = new ArrayList<>(first).subList(0, Math.min(8, first.size()));
            return new Wire.Out().strs(out).bytes();
        });
    }

    /**
     * Request: i64 product id. Payload: str title, str brand, 5 str tags (type, tags), str opened
     * from (state name), str kind (store brand of the cheapest offer), str its site, str "",
     * i32 product id, i32 category, offers (miles from the saved home), look-alikes, history (the
     * reads of ProductActivity).
     */
    @Implementation
    public static byte[] product(byte[] request) {
        return call(d -> {
            long id = new Wire.In(request).i64();
            JsonObject product = d.products.get(id);
            if (product == null) return Wire.fail("No product " + id);
            List<CoreData.Price> offers = d.pricesOf(id);
            offers.sort((a, b) -> Double.compare(a.price, b.price));
            Wire.Out o = new Wire.Out().str(CoreData.str(product, "title")).str(CoreData.str(product, "brand"));
            List<String> tags = new ArrayList<>();
            tags.add(CoreData.str(product, "type"));
            for (JsonElement t : CoreData.arr(product, "tags")) tags.add(t.getAsString());
            for (int i = 0; i < 5; i++) o.str(i < tags.size() ? tags.get(i) : "");
            CoreData.Price cheapest = offers.isEmpty() ? null : offers.get(0);
            o.str(cheapest == null ? "" : d.stateName(cheapest.state)).str(cheapest == null ? "" : CoreData.str(cheapest.store, "brand"))
                    .str(cheapest == null ? "" : CoreData.str(cheapest.store, "site")).str("");
            o.i32((int) id).i32((int) CoreData.num(product, "category", 0)).i32(offers.size());
            for (CoreData.Price p : offers) {
                double low = Double.NaN, high = Double.NaN;
                long since = Long.MIN_VALUE, first = p.history.isEmpty() ? Long.MIN_VALUE : (long) p.history.get(0)[0];
                for (double[] h : p.history) {
                    if (h[0] < System.currentTimeMillis() - 30 * CoreData.DAY) continue;
                    low = Double.isNaN(low) ? h[1] : Math.min(low, h[1]);
                    high = Double.isNaN(high) ? h[1] : Math.max(high, h[1]);
                }
                if (!Double.isNaN(p.was) && p.was > p.price) {
                    // The sale started at the first point at today's price.
                    for (int i = p.history.size() - 1; i >= 0 && p.history.get(i)[1] == p.price; i--) since = (long) p.history.get(i)[0];
                }
                o.i64(id).i32(p.storeId()).i32(0).str(CoreData.str(p.store, "name")).str(CoreData.str(p.store, "city"))
                        .f64(Profile.fromHome(p.store)).str(CoreData.str(product, "title")).f64(0).f64(p.price).f64(p.was).f64(p.perGram())
                        .i32(p.source.equals("Menu") ? 0 : 1).i64(first).f64(low).f64(high).i64(since);
            }
            // Look-alikes: the same title in another pack or from another brand.
            List<JsonObject> same = new ArrayList<>();
            for (JsonObject other : d.products.values()) {
                if (other != product && CoreData.str(other, "title").equalsIgnoreCase(CoreData.str(product, "title"))) same.add(other);
            }
            o.i32(same.size());
            for (JsonObject other : same) {
                long otherId = other.get("id").getAsLong();
                o.str(CoreData.str(other, "title")).str(CoreData.str(other, "brand")).str(CoreData.str(other, "type"))
                        .f64(d.typical(otherId)).str(d.stateName(d.storeStates.getOrDefault(d.pricesOf(otherId).isEmpty() ? 0
                                : d.pricesOf(otherId).get(0).storeId(), ""))).i32(d.pricesOf(otherId).size());
            }
            // History: one series per store, its points with a 1 flag where the price was a sale.
            o.i32(offers.size());
            for (CoreData.Price p : offers) {
                o.str(CoreData.str(p.store, "name")).i32(p.history.size());
                for (double[] h : p.history) o.i64((long) h[0]).f64(h[1]).flag(!Double.isNaN(p.was) && h[1] < p.was);
            }
            return o.bytes();
        });
    }

    /**
     * Request: i32 store id. Payload: the reads of StoreActivity: name, note, phone, site, u8 open
     * (1 open, 0 closed, 2 unknown), today's hours, hours lines, licence, services, notices,
     * price sources {str source, str store label, str menu url, i64 read at, str drift, str caveat},
     * deals, changes, f64 lat, f64 lon, i32 items.
     */
    @Implementation
    public static byte[] store(byte[] request) {
        return call(d -> {
            int id = new Wire.In(request).i32();
            JsonObject s = d.stores.get(id);
            if (s == null) return Wire.fail("No store " + id);
            JsonObject pack = d.packs.get(d.storeStates.get(id));
            JsonArray hours = CoreData.arr(s, "hours");
            LocalDateTime now = LocalDateTime.now();
            String today = hours.size() == 7 ? hours.get(now.getDayOfWeek().getValue() - 1).getAsString() : "";
            int open = hours.size() != 7 ? 2 : Profile.openAt(s, System.currentTimeMillis()) ? 1 : 0;
            String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < hours.size() && i < 7; i++) {
                lines.add(days[i] + " " + (hours.get(i).getAsString().isEmpty() ? "closed" : hours.get(i).getAsString()));
            }
            Wire.Out o = new Wire.Out().str(CoreData.str(s, "name")).str(CoreData.str(s, "note")).str(CoreData.str(s, "phone"))
                    .str(CoreData.str(s, "site")).u8(open)
                    .str(hours.size() != 7 ? "Hours unknown" : today.isEmpty() ? "closed today" : "today " + today).strs(lines)
                    .str(CoreData.str(s, "licence")).str(CoreData.str(s, "services"));
            List<String> notices = new ArrayList<>();
            for (JsonElement e : CoreData.arr(pack, "notices")) {
                if ((int) CoreData.num(e.getAsJsonObject(), "store", 0) == id) notices.add(CoreData.str(e.getAsJsonObject(), "text"));
            }
            o.strs(notices);
            // Price sources: each source that reported a price here, with its latest reading, its
            // prices and how many of them a reading of the last 30 days saw at another price.
            Map<String, long[]> sources = new LinkedHashMap<>();
            int items = 0;
            long monthAgo = System.currentTimeMillis() - 30 * CoreData.DAY;
            for (CoreData.Price p : d.prices) {
                if (p.storeId() != id) continue;
                items++;
                long at = p.history.isEmpty() ? Long.MIN_VALUE : (long) p.history.get(p.history.size() - 1)[0];
                long[] source = sources.computeIfAbsent(p.source, k -> new long[] {Long.MIN_VALUE, 0, 0});
                source[0] = Math.max(source[0], at);
                source[1]++;
                if (p.history.stream().anyMatch(h -> h[0] >= monthAgo && h[1] != p.price)) source[2]++;
            }
            o.i32(sources.size());
            for (Map.Entry<String, long[]> e : sources.entrySet()) {
                boolean menu = e.getKey().equals("Menu");
                long[] v = e.getValue();
                o.str(menu ? "website" : e.getKey().toLowerCase(Locale.US)).str(CoreData.str(s, "name"))
                        .str(menu ? CoreData.str(s, "site") : "").i64(v[0])
                        .str(v[2] == 0 ? "unchanged" : v[2] + " of " + v[1] + " prices changed in 30 days")
                        .str(menu ? "" : "From " + v[1] + " " + e.getKey().toLowerCase(Locale.US) + (v[1] == 1 ? "" : "s")
                                + ", not from the store");
            }
            List<JsonObject> deals = new ArrayList<>();
            for (JsonElement e : CoreData.arr(pack, "deals")) if ((int) CoreData.num(e.getAsJsonObject(), "store", 0) == id) deals.add(e.getAsJsonObject());
            o.i32(deals.size());
            for (JsonObject e : deals) {
                int left = (int) CoreData.num(e, "days", -1);
                o.str(CoreData.str(e, "dish")).str(CoreData.str(e, "form")).str(CoreData.str(e, "price")).str(CoreData.str(e, "regular"))
                        .str(CoreData.str(e, "availability")).str(CoreData.str(e, "expires"))
                        .i64(left < 0 ? Long.MIN_VALUE : d.packTimes.get(d.storeStates.get(id)) + left * CoreData.DAY);
            }
            // Changes to the place: what changed and how, dated in days before the pack was written.
            List<JsonObject> changes = new ArrayList<>();
            for (JsonElement e : CoreData.arr(pack, "changes")) {
                if ((int) CoreData.num(e.getAsJsonObject(), "store", 0) == id) changes.add(e.getAsJsonObject());
            }
            o.i32(changes.size());
            for (JsonObject c : changes) {
                o.str(CoreData.str(c, "what")).str(CoreData.str(c, "text"))
                        .i64(d.packTimes.get(d.storeStates.get(id)) + (long) CoreData.num(c, "days", 0) * CoreData.DAY);
            }
            return o.f64(CoreData.num(s, "lat", Double.NaN)).f64(CoreData.num(s, "lon", Double.NaN)).i32(items).bytes();
        });
    }

    /**
     * Request: str text, u8 1 and f64 lat, f64 lon when a point is known (0 otherwise). Matches ZIP
     * codes and place names of every state (of states not downloaded yet, from the server's pack;
     * ", United States" ignored), the nearest to the point first; an empty text gives the places
     * nearest the point. A state's code or name gives that state alone, at the middle of its box.
     * Payload: list of {str label, str zip, str state, f64 lat, f64 lon}.
     */
    @Implementation
    public static byte[] places(byte[] request) {
        return call(d -> {
            Wire.In in = new Wire.In(request);
            String text = in.str().replace(", United States", "").trim().toLowerCase(Locale.US);
            boolean point = in.u8() == 1;
            double lat = point ? in.f64() : Double.NaN, lon = point ? in.f64() : Double.NaN;
            knowStates(d);
            for (JsonElement e : d.serverStates()) {
                JsonObject s = e.getAsJsonObject();
                if (!text.equalsIgnoreCase(CoreData.str(s, "code")) && !text.equalsIgnoreCase(CoreData.str(s, "name"))) continue;
                return new Wire.Out().i32(1).str(CoreData.str(s, "name")).str("").str(CoreData.str(s, "code"))
                        .f64((CoreData.num(s, "south", 0) + CoreData.num(s, "north", 0)) / 2)
                        .f64((CoreData.num(s, "west", 0) + CoreData.num(s, "east", 0)) / 2).bytes();
            }
            List<JsonObject> found = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : allPlaces(d).entrySet()) {
                for (JsonElement p : e.getValue()) {
                    JsonObject place = p.getAsJsonObject().deepCopy();
                    place.addProperty("state", e.getKey());
                    String label = CoreData.str(place, "label").toLowerCase(Locale.US);
                    if (text.isEmpty() ? point : CoreData.str(place, "zip").equals(text) || label.startsWith(text)) found.add(place);
                }
            }
            if (point) {
                found.sort((a, b) -> Double.compare(CoreData.miles(lat, lon, CoreData.num(a, "lat", 0), CoreData.num(a, "lon", 0)),
                        CoreData.miles(lat, lon, CoreData.num(b, "lat", 0), CoreData.num(b, "lon", 0))));
            }
            Wire.Out o = new Wire.Out().i32(found.size());
            for (JsonObject p : found) {
                o.str(CoreData.str(p, "label")).str(CoreData.str(p, "zip")).str(CoreData.str(p, "state"))
                        .f64(CoreData.num(p, "lat", 0)).f64(CoreData.num(p, "lon", 0));
            }
            return o.bytes();
        });
    }

    // ---- map ----

    /** Request: str state code or name. Payload: str name, then the outline as list of {f64 lat, f64 lon}. */
    @Implementation
    public static byte[] shape(byte[] request) {
        return call(d -> {
            String code = new Wire.In(request).str().toUpperCase(Locale.US);
            for (JsonElement e : d.serverStates()) {
                JsonObject s = e.getAsJsonObject();
                if (!CoreData.str(s, "code").equals(code) && !CoreData.str(s, "name").equalsIgnoreCase(code)) continue;
                double n = CoreData.num(s, "north", 0), so = CoreData.num(s, "south", 0);
                double w = CoreData.num(s, "west", 0), ea = CoreData.num(s, "east", 0);
                return new Wire.Out().str(CoreData.str(s, "name")).i32(5).f64(n).f64(w).f64(n).f64(ea).f64(so).f64(ea)
                        .f64(so).f64(w).f64(n).f64(w).bytes();
            }
            return Wire.fail("No shape for " + code);
        });
    }

    /** Request: f64 lat, f64 lon. Payload: str code, str name of the state there ("" for none). */
    @Implementation
    public static byte[] stateAt(byte[] request) {
        return call(d -> {
            Wire.In in = new Wire.In(request);
            knowStates(d);
            JsonObject s = d.stateAt(in.f64(), in.f64());
            return new Wire.Out().str(s == null ? "" : CoreData.str(s, "code")).str(s == null ? "" : CoreData.str(s, "name")).bytes();
        });
    }

    // ---- deals and reports ----

    /**
     * Request: f64 lat, f64 lon, f64 miles (NaN or 0 for any distance), str form ("" any). Payload:
     * list of {i32 store, str store name, str city, f64 miles, str dish, str form, str price,
     * str regular, str availability, str expires, i64 ends (Long.MIN_VALUE none), f64 store lat,
     * f64 store lon}, nearest first.
     */
    @Implementation
    public static byte[] deals(byte[] request) {
        return call(d -> {
            Wire.In in = new Wire.In(request);
            double lat = in.f64(), lon = in.f64(), miles = in.f64();
            String form = in.more() ? in.str() : "";
            List<Object[]> rows = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : d.packs.entrySet()) {
                for (JsonElement x : CoreData.arr(e.getValue(), "deals")) {
                    JsonObject deal = x.getAsJsonObject();
                    JsonObject s = d.stores.get((int) CoreData.num(deal, "store", 0));
                    if (s == null || !form.isEmpty() && !form.equalsIgnoreCase(CoreData.str(deal, "form"))) continue;
                    double m = Double.isNaN(lat) ? Double.NaN : CoreData.miles(lat, lon, CoreData.num(s, "lat", 0), CoreData.num(s, "lon", 0));
                    if (miles > 0 && m > miles) continue;
                    rows.add(new Object[] {m, s, deal, e.getKey()});
                }
            }
            rows.sort((a, b) -> Double.compare((double) a[0], (double) b[0]));
            Wire.Out o = new Wire.Out().i32(rows.size());
            for (Object[] r : rows) {
                JsonObject s = (JsonObject) r[1], deal = (JsonObject) r[2];
                int left = (int) CoreData.num(deal, "days", -1);
                o.i32(s.get("id").getAsInt()).str(CoreData.str(s, "name")).str(CoreData.str(s, "city")).f64((double) r[0])
                        .str(CoreData.str(deal, "dish")).str(CoreData.str(deal, "form")).str(CoreData.str(deal, "price"))
                        .str(CoreData.str(deal, "regular")).str(CoreData.str(deal, "availability")).str(CoreData.str(deal, "expires"))
                        .i64(left < 0 ? Long.MIN_VALUE : d.packTimes.get((String) r[3]) + left * CoreData.DAY)
                        .f64(CoreData.num(s, "lat", Double.NaN)).f64(CoreData.num(s, "lon", Double.NaN));
            }
            return o.bytes();
        });
    }

    /**
     * Request: str state code ("" for all). Payload: list of notices {i32 store, str store name,
     * str city, str text}, then list of visitor price reports {i64 product, str title, i32 store,
     * str store name, f64 price, i64 reported}, newest first.
     */
    @Implementation
    public static byte[] reports(byte[] request) {
        return call(d -> {
            Wire.In in = new Wire.In(request);
            String code = in.more() ? in.str().toUpperCase(Locale.US) : "";
            Wire.Out notices = new Wire.Out();
            int n = 0;
            for (Map.Entry<String, JsonObject> e : d.packs.entrySet()) {
                if (!code.isEmpty() && !code.equals(e.getKey())) continue;
                for (JsonElement x : CoreData.arr(e.getValue(), "notices")) {
                    JsonObject s = d.stores.get((int) CoreData.num(x.getAsJsonObject(), "store", 0));
                    if (s == null) continue;
                    notices.i32(s.get("id").getAsInt()).str(CoreData.str(s, "name")).str(CoreData.str(s, "city"))
                            .str(CoreData.str(x.getAsJsonObject(), "text"));
                    n++;
                }
            }
            List<CoreData.Price> visits = new ArrayList<>();
            for (CoreData.Price p : d.prices) {
                if ((code.isEmpty() || code.equals(p.state)) && !p.source.equals("Menu") && !p.history.isEmpty()) visits.add(p);
            }
            visits.sort((a, b) -> Double.compare(b.history.get(b.history.size() - 1)[0], a.history.get(a.history.size() - 1)[0]));
            Wire.Out o = new Wire.Out().i32(n);
            o.out.write(notices.bytes(), 1, notices.out.size() - 1);
            o.i32(visits.size());
            for (CoreData.Price p : visits) {
                o.i64(p.productId()).str(CoreData.str(p.product, "title")).i32(p.storeId()).str(CoreData.str(p.store, "name"))
                        .f64(p.price).i64((long) p.history.get(p.history.size() - 1)[0]);
            }
            return o.bytes();
        });
    }

    // ---- profile, trip, trackers (in Profile) ----

    @Implementation
    public static byte[] profile(byte[] request) {
        return call(d -> Profile.profile(d, new Wire.In(request)));
    }

    @Implementation
    public static byte[] trip(byte[] request) {
        return call(d -> Profile.trip(d, new Wire.In(request)));
    }

    @Implementation
    public static byte[] trackers(byte[] request) {
        return call(d -> Profile.trackers(d, new Wire.In(request)));
    }

    static String month(long ms) {
        return YearMonth.from(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())).toString();
    }
}
