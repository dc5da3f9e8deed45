/*
 * Stand-in helper for stubs/core (test classpath only): the data the native core would keep. The
 * directory given to Core.open holds packs/<code>.json (state packs as served by stubs/server),
 * states.json (the server's state list, cached at each update) and profile.json (the user's
 * profile, cart, trips, saved searches, alerts and trackers). Prices are indexed across the loaded
 * packs; search ranks them by text and filters them.
 */
package com.ixvalia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class CoreData {
    static final long DAY = 86_400_000L;
    static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /** One price of one product at one store. */
    static final class Price {
        String state;
        JsonObject product;
        JsonObject store;
        double price;
        double was;
        /** Units on the shelf. */
        int stock;
        String source;
        /** [time ms, price] points, oldest first. */
        List<double[]> history = new ArrayList<>();
        double score;
        double miles = Double.NaN;

        long productId() {
            return product.get("id").getAsLong();
        }

        int storeId() {
            return store.get("id").getAsInt();
        }

        double grams() {
            return num(product, "grams", 0);
        }

        double perGram() {
            return grams() > 0 ? price / grams() : Double.NaN;
        }

        /** The product's THC in mg (edibles and drinks), 0 when the pack gives none. */
        double thcMg() {
            return num(product, "thcMg", 0);
        }
    }

    final File dir;
    /** Loaded packs by state code, and when each was written. */
    final Map<String, JsonObject> packs = new TreeMap<>();
    final Map<String, Long> packTimes = new TreeMap<>();
    final List<Price> prices = new ArrayList<>();
    final Map<Integer, JsonObject> stores = new LinkedHashMap<>();
    final Map<Long, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, String> storeStates = new LinkedHashMap<>();
    JsonObject profile;
    /** Set by Core.rest(0): the data is read again on the next call. */
    boolean resting;

    CoreData(File dir) throws IOException {
        this.dir = dir;
        new File(dir, "packs").mkdirs();
        File p = new File(dir, "profile.json");
        profile = p.exists() ? parse(p).getAsJsonObject() : new JsonObject();
        reload();
    }

    /** Reads every pack in packs/ and rebuilds the price index. */
    void reload() throws IOException {
        packs.clear();
        packTimes.clear();
        prices.clear();
        stores.clear();
        products.clear();
        storeStates.clear();
        File[] files = new File(dir, "packs").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            String code = f.getName().substring(0, f.getName().length() - 5).toUpperCase(Locale.US);
            JsonObject pack = parse(f).getAsJsonObject();
            packs.put(code, pack);
            packTimes.put(code, f.lastModified());
            index(code, pack, f.lastModified());
        }
    }

    private void index(String code, JsonObject pack, long written) {
        for (JsonElement e : arr(pack, "stores")) {
            stores.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            storeStates.put(e.getAsJsonObject().get("id").getAsInt(), code);
        }
        for (JsonElement e : arr(pack, "products")) products.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : arr(pack, "prices")) {
            JsonObject o = e.getAsJsonObject();
            Price p = new Price();
            p.state = code;
            p.product = products.get(o.get("product").getAsLong());
            p.store = stores.get(o.get("store").getAsInt());
            if (p.product == null || p.store == null) continue;
            p.price = num(o, "price", Double.NaN);
            p.was = num(o, "was", Double.NaN);
            p.stock = (int) num(o, "stock", 0);
            p.source = str(o, "source");
            // History days count back from the day the pack was written.
            for (JsonElement h : arr(o, "history")) {
                JsonArray point = h.getAsJsonArray();
                p.history.add(new double[] {written + point.get(0).getAsDouble() * DAY, point.get(1).getAsDouble()});
            }
            prices.add(p);
        }
    }

    void saveProfile() {
        write(new File(dir, "profile.json"), GSON.toJson(profile));
    }

    /** The server's state list as cached by the last update, or an empty list. */
    JsonArray serverStates() {
        File f = new File(dir, "states.json");
        try {
            return f.exists() ? parse(f).getAsJsonArray() : new JsonArray();
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    /** The state whose box holds the point, the one whose centre is nearest when boxes overlap. */
    JsonObject stateAt(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : serverStates()) {
            JsonObject s = e.getAsJsonObject();
            if (lat < num(s, "south", 0) || lat > num(s, "north", 0) || lon < num(s, "west", 0) || lon > num(s, "east", 0)) continue;
            double d = miles(lat, lon, (num(s, "south", 0) + num(s, "north", 0)) / 2, (num(s, "west", 0) + num(s, "east", 0)) / 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = s;
            }
        }
        return best;
    }

    /** The state's tax rate in percent from its pack; NaN where shelf prices include it ("included"), null where unknown. */
    Double taxRate(String state) {
        JsonObject pack = packs.get(state);
        return pack == null || !pack.has("tax") ? null : num(pack, "tax", Double.NaN);
    }

    String stateName(String code) {
        for (JsonElement e : serverStates()) {
            if (str(e.getAsJsonObject(), "code").equals(code)) return str(e.getAsJsonObject(), "name");
        }
        return code;
    }

    // ---- search ----

    /** A decoded search request: the point, radius, text, sort, limit and filters. */
    static final class Query {
        double lat = Double.NaN, lon = Double.NaN, radius;
        String text = "", sort = "";
        int limit = Integer.MAX_VALUE;
        final Map<String, Object> filters = new LinkedHashMap<>();
    }

    /**
     * Decodes f64 lat, f64 lon, f64 radius miles, str text, str sort, i32 limit, then i32 filter
     * count and per filter str key, u8 type and the value: 0 str, 1 f64, 2 i32 count + i32 ids,
     * 3 i32 count + strs, 4 flag (no value), 5 i32 count + f64s.
     */
    static Query query(byte[] request) {
        Wire.In in = new Wire.In(request);
        Query q = new Query();
        q.lat = in.f64();
        q.lon = in.f64();
        q.radius = in.f64();
        q.text = in.str();
        q.sort = in.str();
        q.limit = in.i32();
        int n = in.i32();
        for (int i = 0; i < n; i++) {
            String key = in.str();
            int type = in.u8();
            Object value;
            if (type == 0) value = in.str();
            else if (type == 1) value = in.f64();
            else if (type == 2 || type == 3 || type == 5) {
                List<String> values = new ArrayList<>();
                for (int c = in.i32(), k = 0; k < c; k++) {
                    values.add(type == 2 ? String.valueOf(in.i32()) : type == 5 ? String.valueOf(in.f64()) : in.str());
                }
                value = values;
            } else value = Boolean.TRUE;
            q.filters.put(key, value);
        }
        return q;
    }

    /** Ranks and filters the prices for the query; the best first, at most limit rows. */
    List<Price> search(Query q) {
        String[] words = q.text.toLowerCase(Locale.US).trim().split("\\s+");
        List<Price> out = new ArrayList<>();
        for (Price p : prices) {
            p.miles = Double.isNaN(q.lat) || Double.isNaN(q.lon) ? Double.NaN
                    : miles(q.lat, q.lon, num(p.store, "lat", Double.NaN), num(p.store, "lon", Double.NaN));
            if (q.radius > 0 && !Double.isNaN(p.miles) && p.miles > q.radius) continue;
            p.score = 0;
            boolean all = true;
            for (String w : words) {
                if (w.isEmpty()) continue;
                double s = 3 * hit(str(p.product, "title"), w) + 2 * hit(str(p.product, "brand"), w)
                        + 1.5 * hit(str(p.product, "type") + " " + arr(p.product, "tags"), w)
                        + hit(str(p.store, "name") + " " + str(p.store, "city"), w);
                if (s == 0) all = false;
                p.score += s;
            }
            if (all && passes(p, q.filters)) out.add(p);
        }
        Comparator<Price> byPrice = Comparator.comparingDouble(p -> Profile.effective(this, p));
        Comparator<Price> order = switch (q.sort) {
            case "price:asc" -> byPrice;
            case "price:desc" -> byPrice.reversed();
            case "perGram:asc" -> Comparator.comparingDouble(p -> Double.isNaN(p.perGram()) ? Double.MAX_VALUE : p.perGram());
            case "distance:asc" -> Comparator.comparingDouble(p -> Double.isNaN(p.miles) ? Double.MAX_VALUE : p.miles);
            case "discount:desc" -> Comparator.comparingDouble(p -> Double.isNaN(p.was) ? 0 : p.price - p.was);
            case "price_per_100mg_thc:asc" -> Comparator.comparingDouble(p -> p.thcMg() > 0 ? Profile.effective(this, p) * 100 / p.thcMg() : Double.MAX_VALUE);
            default -> Comparator.<Price>comparingDouble(p -> -p.score).thenComparing(byPrice);
        };
        out.sort(order);
        return out.size() > q.limit && q.limit >= 0 ? new ArrayList<>(out.subList(0, q.limit)) : out;
    }

    /** 2 for a word start, 1 for a match inside a word, 0 for none. */
    private static double hit(String field, String word) {
        String f = field.toLowerCase(Locale.US);
        int at = f.indexOf(word);
        if (at < 0) return 0;
        return at == 0 || !Character.isLetterOrDigit(f.charAt(at - 1)) ? 2 : 1;
    }

    /**
     * Filters: storeIds / excludeStoreIds by store id, minPrice / maxPrice / maxPerGram on the
     * price, onSale, sizeG / sizesG on the grams, openNow by the store's hours, and any other key
     * compared with the product's or store's field of that name (a trailing "s" dropped, so brands
     * matches brand; a min/max prefix compares numbers).
     */
    private static boolean passes(Price p, Map<String, Object> filters) {
        for (Map.Entry<String, Object> f : filters.entrySet()) {
            String key = f.getKey();
            Object v = f.getValue();
            String id = String.valueOf(p.storeId());
            switch (key) {
                case "storeIds" -> {
                    if (v instanceof List<?> l && !l.contains(id)) return false;
                }
                case "excludeStoreIds" -> {
                    if (v instanceof List<?> l && l.contains(id)) return false;
                }
                case "onSale" -> {
                    if (Double.isNaN(p.was) || p.was <= p.price) return false;
                }
                case "maxPerGram" -> {
                    if (v instanceof Double d && !(p.perGram() <= d)) return false;
                }
                case "sizeG", "sizesG" -> {
                    if (!(v instanceof List<?> l ? l.contains(String.valueOf(p.grams())) : v.equals(p.grams()))) return false;
                }
                case "openNow" -> {
                    if (!Profile.openAt(p.store, System.currentTimeMillis())) return false;
                }
                default -> {
                    boolean min = key.startsWith("min"), max = key.startsWith("max");
                    String field = min || max ? key.substring(3).toLowerCase(Locale.US) : key.replaceFirst("s$", "");
                    JsonObject src = p.product.has(field) || !p.store.has(field) ? p.product : p.store;
                    if (v instanceof Double d) {
                        double x = field.equals("price") ? p.price : num(src, field, Double.NaN);
                        if (min && !(x >= d) || max && !(x <= d)) return false;
                    } else if (v instanceof String s && src.has(field) && !s.isEmpty()) {
                        if (!str(src, field).equalsIgnoreCase(s)) return false;
                    } else if (v instanceof List<?> l && src.has(field) && !l.isEmpty()) {
                        if (l.stream().noneMatch(x -> String.valueOf(x).equalsIgnoreCase(str(src, field)))) return false;
                    }
                }
            }
        }
        return true;
    }

    // ---- small helpers ----

    List<Price> pricesOf(long productId) {
        List<Price> out = new ArrayList<>();
        for (Price p : prices) if (p.productId() == productId) out.add(p);
        return out;
    }

    Price price(int storeId, long productId) {
        for (Price p : prices) if (p.storeId() == storeId && p.productId() == productId) return p;
        return null;
    }

    /** The median price of a product over the stores that list it. */
    double typical(long productId) {
        List<Double> values = new ArrayList<>();
        for (Price p : pricesOf(productId)) values.add(p.price);
        return median(values);
    }

    static double median(List<Double> values) {
        if (values.isEmpty()) return Double.NaN;
        List<Double> v = new ArrayList<>(values);
        v.sort(null);
        int n = v.size();
        return n % 2 == 1 ? v.get(n / 2) : (v.get(n / 2 - 1) + v.get(n / 2)) / 2;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.toRadians(lat2 - lat1), s = Math.toRadians(lon2 - lon1);
        double a = Math.sin(r / 2) * Math.sin(r / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(s / 2) * Math.sin(s / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonElement parse(File f) throws IOException {
        return JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8));
    }

    static void write(File f, String text) {
        try {
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + f, e);
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key, double fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    /** The next id of a profile counter. */
    int nextId(String counter) {
        int id = (int) num(profile, counter, 0) + 1;
        profile.addProperty(counter, id);
        return id;
    }
}
