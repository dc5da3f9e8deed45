/*
 * Prepares a MapLibre map once it is ready. It stores the map on the activity, places the camera,
 * and starts a lookup of the point under the camera on the activity's executor. It then picks a
 * style. The saved location in the "roads" preferences decides the default camera. Files under the
 * app's maps directory turn the bundled map/style.json into a local style with one source, and one
 * copy of each source-backed layer, per file. With no such files, a remote style address is used
 * instead. Checked exceptions from any step leave unchecked through rethrow.
 */
package app.ui;

import android.content.SharedPreferences;

import com.ixvalia.app.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;

public final class MapStyleLoader implements OnMapReadyCallback {
    public final MainActivity activity;

    public MapStyleLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapReady(MapLibreMap map) {
        try {
            List companion = MainActivity.Companion;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "m");
            MainActivity activity = this.activity;
            activity.mapLibreMap = map;
            SharedPreferences prefs = activity.getSharedPreferences("roads", 0);
            String style = null;
            String zip = prefs.getString("zip", null);
            SavedLocation saved;
            // A missing zip means no location is saved. The other keys are read only when a zip
            // exists, and the label falls back to the zip itself.
            if (zip == null) {
                saved = null;
            } else {
                String label = prefs.getString("label", zip);
                kotlin.jvm.internal.Intrinsics.checkNotNull(label);
                // Coordinates and radius are stored as floats, so they come back as doubles with
                // only float precision. The radius defaults to 35 when the key is absent.
                double lat = prefs.getFloat("lat", 0.0F);
                double lon = prefs.getFloat("lon", 0.0F);
                double miles = prefs.getFloat("miles", 35.0F);
                saved = new SavedLocation(zip, label, lat, lon, miles);
            }

            CameraPosition camera = activity.savedCamera;
            // A camera already kept on the activity wins. Otherwise the camera centres on the
            // saved location, or on a fixed point when none is saved, at zoom 8.5.
            if (camera == null) {
                LatLng center;
                if (saved != null) {
                    double latitude = saved.latitude;
                    double longitude = saved.longitude;
                    center = new LatLng(latitude, longitude);
                } else {
                    center = new LatLng(36.154, -95.9928);
                }
                camera = new CameraPosition(center, 8.5, -1.0, -1.0, null);
            }

            CameraUpdate update = CameraUpdateFactory.newCameraPosition(camera);
            map.moveCamera(update);
            // The target is read back from the transform after the move, so the lookup uses where
            // the camera actually ended up.
            LatLng target = map.getCameraPosition().target;
            if (target != null) {
                double latitude = target.getLatitude();
                double longitude = target.getLongitude();
                activity.executor.execute(new LocationLookupTask(latitude, longitude, activity));
            }

            File mapsDir = new File(activity.getFilesDir(), "maps");
            mapsDir.mkdirs();
            File[] packs = mapsDir.listFiles(new PackFileFilter(2));
            // listFiles returns null on an I/O error, which is handled as an empty array and so
            // leads to the remote style.
            List packList = kotlin.collections.ArraysKt.sortedWith(packs == null ? new File[0] : packs, new SortComparator(5));
            if (!packList.isEmpty()) {
                InputStream stream = activity.getAssets().open("map/style.json");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
                Charset charset = kotlin.text.Charsets.UTF_8;
                InputStreamReader streamReader = new InputStreamReader(stream, charset);
                BufferedReader reader = new BufferedReader(streamReader, 8192);
                String text;
                // If reading fails, the helper receives the reader and the error before the error
                // propagates. On success the reader is closed just after.
                try {
                    text = kotlin.io.TextStreamsKt.readText(reader);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        kotlin.io.CloseableKt.closeFinally(reader, e);
                    }
                }
                reader.close();

                // Each downloaded map pack gets its own copy of the protomaps source
                // and of every layer that draws from a source.
                JSONObject styleJson = new JSONObject(text);
                JSONObject protomaps = styleJson.getJSONObject("sources").getJSONObject("protomaps");
                // This object replaces the style's sources wholesale, so only the per-pack sources
                // remain in the final style.
                JSONObject sources = new JSONObject();
                Iterator iterator = packList.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextIndex = index + 1;
                    if (index < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    File pack = (File) next;
                    // Layers below refer to their source as "pm" followed by the pack index,
                    // counted over packList in the same order as here.
                    String sourceName = "pm" + index;
                    String template = protomaps.toString();
                    sources.put(sourceName, new JSONObject(template).put("url", "pmtiles://file://" + pack.getAbsolutePath()));
                    index = nextIndex;
                }

                JSONArray layers = new JSONArray();
                JSONArray baseLayers = styleJson.getJSONArray("layers");
                int length = baseLayers.length();
                for (int layerIndex = 0; layerIndex < length; layerIndex++) {
                    JSONObject layer = baseLayers.getJSONObject(layerIndex);
                    // Layers without a source are kept once. Each layer with a source is copied
                    // once per pack, with the pack index appended to its id. For example, with two
                    // packs a layer "roads" becomes "roads-0" on pm0 and "roads-1" on pm1.
                    if (!layer.has("source")) {
                        layers.put(layer);
                    } else {
                        int count = packList.size();
                        for (int packIndex = 0; packIndex < count; packIndex++) {
                            String copy = layer.toString();
                            layers.put(new JSONObject(copy).put("id", layer.getString("id") + "-" + packIndex)
                                    .put("source", "pm" + packIndex));
                        }
                    }
                }
                style = styleJson.put("sources", sources).put("layers", layers).toString();
            }

            Style.Builder builder;
            // A local style goes to the builder as JSON text. Without pack files, the builder gets
            // a remote style address instead.
            if (style != null) {
                builder = new Style.Builder();
                builder.fromJson(style);
            } else {
                builder = new Style.Builder();
                builder.fromUri("https://tiles.openfreemap.org/styles/liberty");
            }

            // The style and a MapStyler for the activity are handed to the map together. The
            // MapBinding is then added to a collection held inside the map.
            map.setStyle(builder, new MapStyler(activity));
            MapBinding binding = new MapBinding(activity, map);
            map.addOnMapClickListener(binding);
            map.getUiSettings().setTiltGesturesEnabled(false);
        } catch (Throwable thrown) {
            // Any failure, including checked I/O and JSON exceptions, passes through unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
