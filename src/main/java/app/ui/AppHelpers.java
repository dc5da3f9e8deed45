/*
 * The app's shared helpers: encoding requests for com.ixvalia.app.Core and decoding its replies
 * (the payload layouts are beside each member; every reply starts with a flag byte, 0 and
 * the payload or non-zero and an error message), the server base URL, the update and backup
 * schedule, notifications, the widget and handing stops to map apps.
 * A decoded reply is either its value or a kotlin.Result.Failure, as the callers test.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvalia.app.BackupJob;
import com.ixvalia.app.Core;
import com.ixvalia.app.UpdateInstalled;
import com.ixvalia.app.UpdateJob;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AppHelpers {
    /** The update being downloaded, until it goes to the installer. */
    public static volatile DownloadLink pendingUpdate;

    /** The system property that gives the server when the profile names none. */
    public static final String SERVER_PROPERTY = "pothole.baseUrl";

    // ---- replies ----

    /** The ByteReader positioned at the payload, or a Result.Failure with the reply's message. */
    public static Object unwrapReply(byte[] reply) {
        ByteReader reader = new ByteReader(reply);
        if (reader.text != null) return kotlin.ResultKt.createFailure(new Exception(reader.text));
        return reader;
    }

    public static Object parseResponse(byte[] reply) {
        return unwrapReply(reply);
    }

    /** The settings reply as it is; applyProfile reads it. */
    public static byte[] decodeDetail(byte[] reply) {
        return reply;
    }

    /** Wraps a decoded value (or failure) as a kotlin.Result for Kotlin callers. */
    @SuppressWarnings("unchecked")
    public static <T> kotlin.Result<T> boxResult(Object value) {
        return (kotlin.Result<T>) common.RepliesKt.boxResult(value);
    }

    /** states/open/importState: list {str code, str name, i32 version, i64 bytes, i64 written, i32 stores, i32 products}. */
    public static Serializable decodeSnapshots(byte[] reply) {
        Object r = unwrapReply(reply);
        if (r instanceof kotlin.Result.Failure) return (Serializable) r;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        int n = b.getInt();
        ArrayList<KeptRecord> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String code = reader.readString();
            String name = reader.readString();
            int version = b.getInt();
            long bytes = b.getLong();
            long builtAt = b.getLong();
            int stores = b.getInt();
            int products = b.getInt();
            out.add(new KeptRecord(code, name, version, bytes, builtAt, stores, products));
        }
        return out;
    }

    public static kotlin.Result<List<KeptRecord>> decodeStates(byte[] reply) {
        return boxResult(decodeSnapshots(reply));
    }

    /** update request: the state codes, then 1 to fetch them (0 only checks). */
    public static byte[] encodeStrings(List<String> states, boolean apply) {
        ByteWriter w = new ByteWriter();
        w.writeInt(states.size());
        for (String s : states) w.writeString(s);
        w.writeByte(apply ? 1 : 0);
        return w.toByteArray();
    }

    public static byte[] encodeUpdate(List<String> states, boolean apply) {
        return encodeStrings(states, apply);
    }

    /**
     * update reply: u8 updated, str message, list segments {str code, str name, i32 from, i32 to,
     * str detail, i64 bytes}, list server states {str code, str name, i32 version, i64 bytes,
     * i32 stores, i32 products, u8 downloaded}, i32 new alerts.
     */
    public static Object decodeStatus(byte[] reply) {
        Object r = unwrapReply(reply);
        if (r instanceof kotlin.Result.Failure) return r;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        boolean updated = reader.readByte() == 1;
        String message = reader.readString();
        int n = b.getInt();
        ArrayList<Segment> segments = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String code = reader.readString();
            String name = reader.readString();
            int from = b.getInt();
            int to = b.getInt();
            String detail = reader.readString();
            segments.add(new Segment(code, name, from, to, detail, b.getLong()));
        }
        n = b.getInt();
        ArrayList<StateInfo> states = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String code = reader.readString();
            String name = reader.readString();
            int version = b.getInt();
            long size = b.getLong();
            int stores = b.getInt();
            int products = b.getInt();
            long date = b.getLong();
            states.add(new StateInfo(code, name, version, size, stores, products, date, reader.readByte() == 1));
        }
        return new Status(updated, message, segments, states, b.getInt());
    }

    public static Object decodeUpdate(byte[] reply) {
        return decodeStatus(reply);
    }

    /**
     * search request: f64 lat, f64 lon, f64 radius miles, str text, str sort, i32 limit, then the
     * filters: i32 count, each str key, u8 type (0 str, 1 f64, 2 i32 list, 3 str list, 4 flag,
     * 5 f64 list) and its value.
     */
    public static byte[] encodeSearch(AppHelpers scope, SearchRequest request, int limit) {
        // The scope is a point (CoordinatesResult), some states (StateListResult, sent as the
        // "states" filter) or anywhere (EmptyCallback).
        CoordinatesResult point = scope instanceof CoordinatesResult ? (CoordinatesResult) scope : null;
        ByteWriter w = new ByteWriter();
        w.writeDouble(point != null ? point.latitude : Double.NaN);
        w.writeDouble(point != null ? point.longitude : Double.NaN);
        w.writeDouble(request.miles);
        Object text = request.filters.get("text");
        w.writeString(text instanceof StringValue ? ((StringValue) text).value : "");
        w.writeString(request.sort);
        w.writeInt(limit);
        Map<String, Object> filters = new LinkedHashMap<>(request.filters);
        if (scope instanceof StateListResult) filters.put("states", ((StateListResult) scope).states);
        w.writeInt(filters.size());
        for (Map.Entry<String, Object> e : filters.entrySet()) {
            w.writeString(e.getKey());
            Object v = e.getValue();
            if (v instanceof StringValue) v = ((StringValue) v).value;
            else if (v instanceof DoubleValue) v = ((DoubleValue) v).value;
            else if (v instanceof ListValue) v = ((ListValue) v).values;
            else if (v instanceof ListValue2) v = ((ListValue2) v).values;
            else if (v instanceof CheckedListValue) v = ((CheckedListValue) v).values;
            else if (v instanceof IdsValue) v = ((IdsValue) v).values;
            if (v instanceof String) {
                w.writeByte(0);
                w.writeString((String) v);
            } else if (v instanceof Number) {
                w.writeByte(1);
                w.writeDouble(((Number) v).doubleValue());
            } else if (v instanceof Collection) {
                Collection<?> c = (Collection<?>) v;
                boolean ints = !c.isEmpty() && c.iterator().next() instanceof Number;
                boolean doubles = ints && c.iterator().next() instanceof Double;
                w.writeByte(doubles ? 5 : ints ? 2 : 3);
                w.writeInt(c.size());
                for (Object o : c) {
                    if (doubles) w.writeDouble(((Number) o).doubleValue());
                    else if (ints) w.writeInt(((Number) o).intValue());
                    else w.writeString(String.valueOf(o));
                }
            } else {
                w.writeByte(4);
            }
        }
        return w.toByteArray();
    }

    /**
     * search reply: i32 matches, list rows {i64 product, str title, str brand, str type, i32 store,
     * i32 tier, str store, str city, str state, f64 lat, f64 lon, f64 price, f64 effective price,
     * f64 was, f64 per gram, f64 grams, f64 miles}. A row's item id and tier key its offer (a hidden
     * price, an offer added to the trip).
     */
    public static Object decodeSearch(byte[] reply) {
        Object r = unwrapReply(reply);
        if (r instanceof kotlin.Result.Failure) return r;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        int matches = b.getInt();
        int n = b.getInt();
        ArrayList<OfferRow> rows = new ArrayList<>(n);
        // The stores (map dots), the product types and sizes with their counts (the type and size chips).
        LinkedHashMap<Integer, StorePoint> stores = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> types = new LinkedHashMap<>(), sizes = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            long product = b.getLong();
            String title = reader.readString();
            String brand = reader.readString();
            String type = reader.readString();
            int store = b.getInt();
            int tier = b.getInt();
            String storeName = reader.readString();
            String city = reader.readString();
            reader.readString(); // state
            double lat = b.getDouble();
            double lon = b.getDouble();
            double price = b.getDouble();
            double effective = b.getDouble();
            double was = b.getDouble();
            double perGram = b.getDouble();
            double grams = b.getDouble();
            double miles = b.getDouble();
            OfferRow row = new OfferRow(title, brand, storeName, city, Double.NaN, "", price, effective, perGram,
                    miles, "", 1, 1, product, tier, store, was, price, Double.NaN, Double.NaN, "", Double.NaN, "", 0L,
                    "", "", Double.NaN, type, Double.NaN, Double.NaN, Double.NaN);
            rows.add(row);
            stores.putIfAbsent(store, new StorePoint(store, storeName, lat, lon));
            types.merge(type, 1, Integer::sum);
            if (grams > 0) sizes.merge(com.ixvalia.app.MainActivity.formatNumber(grams), 1, Integer::sum);
        }
        ArrayList<SpinnerOption> typeOptions = new ArrayList<>(), sizeOptions = new ArrayList<>();
        for (Map.Entry<String, Integer> t : types.entrySet()) typeOptions.add(new SpinnerOption(t.getValue(), t.getKey(), ""));
        for (Map.Entry<String, Integer> s : sizes.entrySet()) sizeOptions.add(new SpinnerOption(s.getValue(), s.getKey(), ""));
        LinkedHashMap<String, List> options = new LinkedHashMap<>();
        options.put("productTypes", typeOptions);
        options.put("sizesG", sizeOptions);
        // Read by TaskRunnable 8 as "offers at stores" (storeId, count), the store dots and the options.
        return new PriceSnapshot(matches, stores.size(), Double.NaN, rows, new ArrayList(stores.values()), options, new ArrayList());
    }

    /** places reply: list {str label, str zip, str state, f64 lat, f64 lon}. */
    public static Serializable decodeSeries(byte[] reply) {
        Object r = unwrapReply(reply);
        if (r instanceof kotlin.Result.Failure) return (Serializable) r;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        int n = b.getInt();
        ArrayList<PlaceInfo> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String label = reader.readString();
            String zip = reader.readString();
            String state = reader.readString();
            double lat = b.getDouble();
            out.add(new PlaceInfo(label, zip, state, lat, b.getDouble()));
        }
        return out;
    }

    public static kotlin.Result<List<PlaceInfo>> decodePlaces(byte[] reply) {
        return boxResult(decodeSeries(reply));
    }

    /** trackers list reply: list {i32 id, str title, str kind, str change text, f64 change %, i32 prices, i64 counted}. */
    public static Object decodeListings(byte[] reply) {
        Object r = unwrapReply(reply);
        if (r instanceof kotlin.Result.Failure) return r;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        int n = b.getInt();
        ArrayList<TrackerEntry> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = b.getInt();
            String title = reader.readString();
            String kind = reader.readString();
            String changeText = reader.readString();
            double change = b.getDouble();
            int count = b.getInt();
            out.add(new TrackerEntry(id, title, kind, changeText, change, count, b.getLong()));
        }
        return out;
    }

    /** profile 27 (remove a state) reply: list {str code, str name} of the states left. */
    public static Serializable parseStateMaps(byte[] reply) {
        Object r = unwrapReply(reply);
        if (r instanceof kotlin.Result.Failure) return (Serializable) r;
        ByteReader reader = (ByteReader) r;
        int n = reader.buffer.getInt();
        ArrayList<StateMap> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String code = reader.readString();
            out.add(new StateMap(code, reader.readString()));
        }
        return out;
    }

    /** A percentage change with its sign, e.g. "+3.5%" or "-2.0%"; NaN gives "no change yet". */
    public static String formatChange(double percent) {
        if (Double.isNaN(percent)) return "no change yet";
        return String.format(Locale.US, "%+.1f%%", percent);
    }

    // ---- profile look-ups ----

    /**
     * profile 21: str server, str hint, str last error, i64 last update, i64 last reached,
     * i64 next update, i64 period ms, f64 backup miles. A ServerReport or a failure.
     */
    public static Object fetchProfile() {
        ByteWriter w = new ByteWriter();
        w.writeByte(21);
        Object r = unwrapReply(Core.profile(w.toByteArray()));
        if (r instanceof kotlin.Result.Failure) return r;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        String server = reader.readString();
        String hint = reader.readString();
        String lastError = reader.readString();
        long lastUpdate = b.getLong();
        long lastReached = b.getLong();
        long nextUpdate = b.getLong();
        long period = b.getLong();
        return new ServerReport(server, hint, lastError, lastUpdate, lastReached, nextUpdate, period, b.getDouble());
    }

    /** profile 3: adds the store's offer of the product to the cart; the added TripItem or a failure. */
    public static Object addToCart(int storeId, long productId) {
        ByteWriter w = new ByteWriter();
        w.writeByte(3);
        w.writeInt(storeId);
        w.buffer.clear();
        w.buffer.putLong(productId);
        w.bytes.write(w.buffer.array(), 0, 8);
        Object r = unwrapReply(Core.profile(w.toByteArray()));
        return r instanceof kotlin.Result.Failure ? r : new TripItem(storeId, productId);
    }

    /** The titles a store lists now (a search limited to the store), or null when the search fails. */
    public static List<String> fetchStoreItems(int storeId) {
        LinkedHashMap<String, Object> filters = new LinkedHashMap<>();
        filters.put("storeIds", new ListValue(List.of(storeId)));
        Object r = decodeSearch(Core.search(encodeSearch(null, new SearchRequest(0.0, "", filters), 5000)));
        if (r instanceof kotlin.Result.Failure) return null;
        ArrayList<String> out = new ArrayList<>();
        for (Object row : ((PriceSnapshot) r).items) out.add(((OfferRow) row).name);
        return out;
    }

    /** The favourite stores kept in the "favorites" preferences ("stores": "id|name" entries), by name. */
    public static List<RankedLabel> loadFavorites(Context context) {
        ArrayList<RankedLabel> out = new ArrayList<>();
        for (common.Favorite f : common.ViewsKt.favoriteEntries(context)) out.add(new RankedLabel(f.getId(), f.getName()));
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    /** The name of the state at the point, or null. */
    public static String regionAt(double lat, double lon) {
        return stateAt(lat, lon, false);
    }

    /** The code of the state at the point, as the state chooser lists them, or null. */
    public static String stateCodeAt(double lat, double lon) {
        return stateAt(lat, lon, true);
    }

    /** stateAt: f64 lat, f64 lon -> str code, str name; the code or name of the state there, or null. */
    private static String stateAt(double lat, double lon, boolean code) {
        ByteWriter w = new ByteWriter();
        w.writeDouble(lat);
        w.writeDouble(lon);
        Object r = unwrapReply(Core.stateAt(w.toByteArray()));
        if (r instanceof kotlin.Result.Failure) return null;
        ByteReader reader = (ByteReader) r;
        String stateCode = reader.readString();
        String name = reader.readString();
        return stateCode.isEmpty() ? null : code ? stateCode : name;
    }

    // ---- server, update and schedule ----

    /** The server base URL, ending in "/": the profile's server (Settings), else the system property, else the local default. */
    public static String baseUrl() {
        Object profile = fetchProfile();
        String url = profile instanceof ServerReport ? ((ServerReport) profile).server : null;
        if (url == null || url.isEmpty()) url = System.getProperty(SERVER_PROPERTY);
        if (url == null || url.isEmpty()) url = "http://127.0.0.1:8080/";
        return url.endsWith("/") ? url : url + "/";
    }

    /** Reads update.json from the server: a newer build than this one gives its link, else null. */
    public static DownloadLink checkForUpdate(Context context) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "app/update.json").openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() != 200) {
                c.disconnect();
                return null;
            }
            String text;
            try (InputStream in = c.getInputStream()) {
                text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(text);
            long sequence = json.getLong("sequence");
            long mine = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            if (sequence <= mine) return null;
            String url = json.getString("url");
            return new DownloadLink(sequence, json.optString("version", ""), url.startsWith("http") ? url : baseUrl() + url);
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads the update with its progress in a dialog, then installs it (ActionRunnable kind 0). */
    public static void startUpdate(Activity activity, DownloadLink link) {
        pendingUpdate = link;
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Downloading potHole " + link.title + "\u2026").show();
        ViewHelpers.executor.execute(new ActionRunnable(activity, link, dialog, 0));
    }

    public static void downloadUpdate(Activity activity, DownloadLink link) {
        startUpdate(activity, link);
    }

    /** Hands the APK to the package installer; UpdateInstalled gets the status. */
    public static void installApk(Context context, File file) throws java.io.IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(id)) {
            try (OutputStream out = session.openWrite("app.apk", 0, file.length());
                 InputStream in = new java.io.FileInputStream(file)) {
                in.transferTo(out);
                session.fsync(out);
            }
            Intent intent = new Intent(context, UpdateInstalled.class);
            session.commit(android.app.PendingIntent.getBroadcast(context, id, intent,
                    android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        }
        pendingUpdate = null;
    }

    /** Schedules BackupJob, under the given job id (a new one, 11, when null), in half an hour. */
    public static void scheduleBackup(Context context, Integer jobId) {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        jobs.schedule(new JobInfo.Builder(jobId != null ? jobId : 11, new ComponentName(context, BackupJob.class))
                .setMinimumLatency(30 * 60_000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    /** When the update left some state not updated, tries again with UpdateJob within the hour. */
    public static void scheduleIfStale(Context context, Status status) {
        if (status.updated) return;
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        jobs.schedule(new JobInfo.Builder(13, new ComponentName(context, UpdateJob.class))
                .setMinimumLatency(60 * 60_000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    /** Deletes the downloaded road/map tiles cache. */
    public static void clearRoadCache(Context context) {
        File[] files = new File(context.getCacheDir(), "roads").listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    /** The downloaded map files (code to size in bytes) under files/maps. */
    public static LinkedHashMap<String, Long> mapFileSizes(Context context) {
        LinkedHashMap<String, Long> out = new LinkedHashMap<>();
        File[] files = new File(context.getFilesDir(), "maps").listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (f.getName().endsWith(".pmtiles")) out.put(f.getName().replace(".pmtiles", ""), f.length());
            }
        }
        return out;
    }

    /** The last location any provider knows, or null (also without permission). */
    public static Location lastKnownLocation(Context context) {
        try {
            LocationManager lm = context.getSystemService(LocationManager.class);
            Location best = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    // ---- notifications and widget ----

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    static void notify(Context context, int id, String title, String text) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("prices", "Prices", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, com.ixvalia.app.SavedActivity.class);
        nm.notify(id, new android.app.Notification.Builder(context, "prices").setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title).setContentText(text).setAutoCancel(true)
                .setContentIntent(android.app.PendingIntent.getActivity(context, id, open, android.app.PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public static void notifyPriceAlerts(Context context, int count) {
        if (count > 0) notify(context, 1, count + " new price alert" + (count == 1 ? "" : "s"), "Open Saved to see them.");
    }

    /** profile 19 (u8 0: today): the morning digest as a notification, when it has sections; once a local day, before noon. */
    public static void morningDigest(Context context) {
        // The Settings "morning" box turns the digest off (it is on by default).
        SharedPreferences morning = context.getSharedPreferences("morning", Context.MODE_PRIVATE);
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        String today = now.toLocalDate().toString();
        if (!morning.getBoolean("on", true) || now.getHour() >= 12 || today.equals(morning.getString("posted", ""))) return;
        ByteWriter w = new ByteWriter();
        w.writeByte(19);
        w.writeByte(0);
        Object r = unwrapReply(Core.profile(w.toByteArray()));
        if (r instanceof kotlin.Result.Failure) return;
        ByteReader reader = (ByteReader) r;
        int sections = reader.buffer.getInt();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sections; i++) {
            String title = reader.readString();
            int best = reader.buffer.getInt();
            String first = null;
            for (int k = 0; k < best; k++) {
                String s = reader.readString();
                if (first == null) first = s;
            }
            int notes = reader.buffer.getInt();
            for (int k = 0; k < notes; k++) reader.readString();
            if (text.length() > 0) text.append("; ");
            text.append(title).append(first == null ? "" : ": " + first);
        }
        if (sections == 0) return;
        notify(context, 4, "Your morning prices", text.toString());
        morning.edit().putString("posted", today).apply();
    }

    /** A notification for the new deals (Core.deals) at the favourite stores; the ones posted are kept in the "deals" preferences. */
    public static void notifyFavoriteDeals(Context context) {
        List<RankedLabel> favorites = loadFavorites(context);
        if (favorites.isEmpty()) return;
        SharedPreferences posted = context.getSharedPreferences("deals", Context.MODE_PRIVATE);
        java.util.Set<String> before = posted.getStringSet("posted", java.util.Set.of());
        java.util.HashSet<String> now = new java.util.HashSet<>();
        ByteWriter w = new ByteWriter();
        w.writeDouble(Double.NaN);
        w.writeDouble(Double.NaN);
        w.writeDouble(Double.NaN);
        w.writeString("");
        Object r = unwrapReply(Core.deals(w.toByteArray()));
        if (r instanceof kotlin.Result.Failure) return;
        ByteReader reader = (ByteReader) r;
        ByteBuffer b = reader.buffer;
        ArrayList<Integer> ids = new ArrayList<>();
        for (RankedLabel f : favorites) ids.add(f.rank);
        int n = b.getInt();
        ArrayList<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int store = b.getInt();
            String storeName = reader.readString();
            reader.readString();
            b.getDouble();
            String dish = reader.readString();
            reader.readString();
            String price = reader.readString();
            reader.readString();
            reader.readString();
            reader.readString();
            b.getLong();
            b.getDouble();
            b.getDouble();
            String key = store + "|" + dish + "|" + price;
            if (ids.contains(store) && now.add(key) && !before.contains(key)) lines.add(storeName + ": " + dish + " " + price);
        }
        posted.edit().putStringSet("posted", now).apply();
        if (!lines.isEmpty()) notify(context, 3, lines.size() + " deal" + (lines.size() == 1 ? "" : "s") + " at your stores",
                String.join("; ", lines));
    }

    /** Redraws every CheapestWidget. */
    public static void updateWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        pushWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, com.ixvalia.app.CheapestWidget.class)));
    }

    /** Shows the cheapest price near home (a search sorted by price) on each widget. */
    public static void pushWidgets(Context context, AppWidgetManager manager, int[] ids) {
        SharedPreferences prefs = context.getSharedPreferences("roads", Context.MODE_PRIVATE);
        CoordinatesResult home = prefs.contains("lat")
                ? new CoordinatesResult(prefs.getFloat("lat", 0f), prefs.getFloat("lon", 0f)) : null;
        String text;
        try {
            Object r = decodeSearch(Core.search(encodeSearch(home,
                    new SearchRequest(prefs.getFloat("miles", 35f), "price:asc", new LinkedHashMap<>()), 1)));
            List items = r instanceof kotlin.Result.Failure ? List.of() : ((PriceSnapshot) r).items;
            text = items.isEmpty() ? "No prices yet" : ((OfferRow) items.get(0)).name + " "
                    + ViewHelpers.formatCurrency(((OfferRow) items.get(0)).price) + "\n" + ((OfferRow) items.get(0)).store;
        } catch (Throwable e) {
            text = "Open potHole to load prices";
        }
        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
            views.setTextViewText(android.R.id.text1, text);
            manager.updateAppWidget(id, views);
        }
    }

    // ---- dialogs ----

    /** Asks for a tracker name; "Track" sends trackers message 2 (str name, then what writeTarget writes). */
    public static void showTrackDialog(Activity activity, String title, String name, kotlin.jvm.functions.Function1 onReply,
            kotlin.jvm.functions.Function1 writeTarget) {
        EditText input = new EditText(activity);
        input.setText(name);
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton("Track", (d, which) -> {
                    ByteWriter w = new ByteWriter();
                    w.writeByte(2);
                    w.writeString(input.getText().toString());
                    writeTarget.invoke(w);
                    // The callers show a text: the failure's message, or that the tracker runs.
                    Object reply = unwrapReply(Core.trackers(w.toByteArray()));
                    onReply.invoke(reply instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) reply).exception.getMessage()
                            : "Tracking " + input.getText().toString());
                })
                .setNegativeButton("Cancel", null).show();
    }

    /** Picks one of the offered states (StateInfo) to download; onPick gets the chosen state. */
    public static void showStatePicker(Activity activity, List offered, String home, kotlin.jvm.functions.Function1 after,
            kotlin.jvm.functions.Function1 onPick) {
        String[] names = new String[offered.size()];
        for (int i = 0; i < names.length; i++) {
            StateInfo s = (StateInfo) offered.get(i);
            names[i] = String.format(Locale.US, "%s (%.1f MB)", s.name, s.size / 1000000.0d);
        }
        new AlertDialog.Builder(activity).setTitle("Download a state")
                .setItems(names, new DialogClickListener2(activity, offered, after, onPick))
                .setNegativeButton("Not now", null).show();
    }

    // ---- map apps ----

    /** The map app chosen (its scheme under "app" in the "nav" preferences), or null when none is chosen yet. */
    public static MapApp savedMapApp(Context context) {
        String scheme = context.getSharedPreferences("nav", Context.MODE_PRIVATE).getString("app", null);
        for (MapApp app : MapApp.values()) if (app.scheme.equals(scheme)) return app;
        return null;
    }

    /** Lets the user choose the map app; DialogActionListener2 kind 5 saves it and hands it to onPick. */
    public static void pickMapApp(Activity activity, kotlin.jvm.functions.Function1 onPick) {
        MapApp[] apps = MapApp.values();
        String[] labels = new String[apps.length];
        for (int i = 0; i < apps.length; i++) labels[i] = apps[i].label + "\n" + apps[i].description;
        new AlertDialog.Builder(activity).setTitle("Open trips in")
                .setItems(labels, new DialogActionListener2((Object) activity, apps, onPick, 5)).show();
    }

    static boolean open(Activity activity, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            if (packageName == null) return false;
            return open(activity, uri, null);
        }
    }

    /** Directions to one stop with the saved map app (ResultHandler kind 2); asks for the app when none is chosen. */
    public static void showDirections(Activity activity, MapStop stop) {
        MapApp app = savedMapApp(activity);
        ResultHandler directions = new ResultHandler(activity, stop, 2);
        if (app == null) pickMapApp(activity, directions);
        else directions.invoke(app);
    }

    /** Google Maps directions to the stop. */
    public static void navigateTo(Activity activity, MapStop stop) {
        open(activity, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + stop.lat + "," + stop.lng),
                MapApp.GOOGLE.packageName);
    }

    /** A geo: link to the stop for whichever app handles places. */
    public static void openMapPlace(Activity activity, MapStop stop) {
        open(activity, Uri.parse("geo:" + stop.lat + "," + stop.lng + "?q=" + stop.lat + "," + stop.lng + "(" + Uri.encode(stop.name) + ")"), null);
    }

    /** Copies the stop's name and position and opens the app, which can't take a stop by link. */
    public static void copyAddressAndOpen(Activity activity, MapApp app, MapStop stop) {
        ClipboardManager clip = activity.getSystemService(ClipboardManager.class);
        clip.setPrimaryClip(ClipData.newPlainText("stop", stop.name + ", " + stop.lat + "," + stop.lng));
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(app.packageName);
        if (launch != null) activity.startActivity(launch);
        else toast(activity, app.label + " isn't installed");
    }

    /** A MapQuest route through the stops; null when a stop has no position. */
    public static Uri openMapQuest(Activity activity, List stops) {
        StringBuilder route = new StringBuilder("https://www.mapquest.com/directions");
        for (Object o : stops) {
            MapStop stop = (MapStop) o;
            if (Double.isNaN(stop.lat) || Double.isNaN(stop.lng)) return null;
            route.append("/to/").append(stop.lat).append(",").append(stop.lng);
        }
        Uri uri = Uri.parse(route.toString());
        open(activity, uri, MapApp.MAPQUEST.packageName);
        return uri;
    }
}
