/*
 * Looks up a typed place and saves it as the home location. The query goes to the native places
 * call as a length-prefixed, NUL-terminated byte string, and the first place decoded from the
 * reply is used. Its name, its coordinates and the chosen radius are written to the "roads"
 * preferences, followed by a check-in and a settings-screen update on the UI thread. When nothing
 * is found, a not-found message is shown instead.
 */
package app.ui;

import com.ixvalia.app.Core;
import com.ixvalia.app.SettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;

public final class SavePlaceTask implements Runnable {
    public final SettingsActivity activity;
    /**
     * The search radius, stored alongside the found place.
     */
    public final double miles;
    public final String query;

    public SavePlaceTask(String str, SettingsActivity settingsActivity, double d) {
        this.query = str;
        this.activity = settingsActivity;
        this.miles = d;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int companion = SettingsActivity.Companion;
            // Length-prefixed, NUL-terminated query for the native lookup.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Only the first four bytes are copied, so the prefix is a 32-bit little-endian int.
            // For example, a five-byte query becomes 05 00 00 00, then its five bytes, then 00.
            ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            Charset charset = kotlin.text.Charsets.UTF_8;
            String query = this.query;
            byte[] bytes = query.getBytes(charset);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            int length = bytes.length;
            ((Buffer) buffer).clear();
            buffer.putInt(length);
            stream.write(buffer.array(), 0, 4);
            stream.write(bytes);
            stream.write(0);
            byte[] request = stream.toByteArray();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(request, "toByteArray(...)");
            Serializable decoded = AppHelpers.decodeSeries(Core.places(request));
            // A decoded Result.Failure value is not a list. It becomes null and is handled as no match.
            List places = (List) (decoded instanceof kotlin.Result.Failure ? null : decoded);
            PlaceInfo place;
            if (places != null) {
                place = (PlaceInfo) kotlin.collections.CollectionsKt.firstOrNull(places);
            } else {
                place = null;
            }

            SettingsActivity activity = this.activity;
            if (place == null) {
                activity.runOnUiThread(new ShowPlaceTask(activity, query, 0));
                return;
            }

            String label = place.name;
            double latitude = place.latitude;
            double longitude = place.longitude;
            // The query is stored under "zip", which MapStyleLoader treats as the sign that a
            // location is saved. Values are narrowed to float, matching how that loader reads
            // them.
            activity.getSharedPreferences("roads", 0).edit().putString("zip", query).putString("label", label)
                    .putFloat("lat", (float) latitude).putFloat("lon", (float) longitude).putFloat("miles", (float) this.miles).apply();
            // apply updates the in-memory preferences at once and writes to disk later, so any
            // reader from here on sees the new values.
            CheckIn.checkIn(activity, null);
            activity.runOnUiThread(new SettingsLoader(activity, 2));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
