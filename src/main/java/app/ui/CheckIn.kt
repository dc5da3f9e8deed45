/*
 * Builds a JSON check-in from a stored random profile id, the saved home area, an optional pin and
 * the sponsor counts, and posts it. A pin is skipped if the same grid cell was sent within the
 * last hour. A check-in without a pin needs a home area or sponsor counts, and at least three
 * hours since the last successful one. On a 200 response, the sponsor counts are cleared and
 * pinless check-ins record their time. Network errors are swallowed, so nothing is updated and the
 * next call tries again.
 */
package app.ui

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import kotlin.math.floor

internal object CheckIn {
    /** Posts a check-in keyed by a random ID kept on the phone, with the saved home area,
     *  an optional pin and the collected sponsor counts. */
    @JvmStatic fun checkIn(context: Context, pin: Pair<Double, Double>?) {
        val checkInPreferences = context.getSharedPreferences("checkin", Context.MODE_PRIVATE)
        // The id is made once, stored, and reused for every later check-in.
        val profile = checkInPreferences.getString("id", null) ?: UUID.randomUUID().toString().also {
            checkInPreferences.edit().putString("id", it).apply()
        }
        val parts = mutableListOf("\"profile\":\"$profile\"")
        val roads = context.getSharedPreferences("roads", Context.MODE_PRIVATE)
        val zip = roads.getString("zip", null)
        // A home area exists only when a zip is saved. Missing coordinates default to 0 and the
        // radius to 35.
        val home = if (zip == null) {
            null
        } else {
            SavedLocation(
                zip,
                roads.getString("label", zip)!!,
                roads.getFloat("lat", 0.0f).toDouble(),
                roads.getFloat("lon", 0.0f).toDouble(),
                roads.getFloat("miles", 35.0f).toDouble(),
            )
        }
        // Locale.US keeps a dot as the decimal mark, so the numbers stay valid JSON in locales
        // that use a comma.
        if (home != null) parts += String.format(Locale.US, "\"home\":{\"lat\":%.4f,\"lon\":%.4f,\"miles\":%.1f}", home.latitude, home.longitude, home.miles)
        if (pin != null) {
            // Reconfirming a spot you are already on must not pile up copies of the same spot.
            val grid = 0.07
            // Cell indices are floored multiples of 0.07. For example, lat 40.0 gives
            // floor(571.43) = 571 and lon -75.0 gives floor(-1071.43) = -1072, so the cell is
            // "571,-1072".
            val cell = "${floor(pin.first / grid).toInt()},${floor(pin.second / grid).toInt()}"
            val lastPin = checkInPreferences
            val now = System.currentTimeMillis()
            // A repeat returns before posting anything, so sponsor counts wait for a later call.
            if (lastPin.getString("pinCell", "") == cell && now - lastPin.getLong("pinAt", 0) < 3_600_000) return
            // The cell and time are stored before the post, so they are kept even if the post then
            // fails.
            lastPin.edit().putString("pinCell", cell).putLong("pinAt", now).apply()
            parts += String.format(Locale.US, "\"pins\":[{\"lat\":%.4f,\"lon\":%.4f}]", pin.first, pin.second)
        }
        val counts = context.getSharedPreferences("sponsor-counts", Context.MODE_PRIVATE).all
        // Keys carry a two-character prefix before the sponsor id.
        val sponsorIds = counts.keys.mapNotNull { it.substring(2).toIntOrNull() }.toSet()
        val sponsor = if (sponsorIds.isEmpty()) {
            null
        } else {
            // For example, counts "s-3"=2 and "t-3"=1 give {"3":[2,1]}; a missing count is 0.
            sponsorIds.joinToString(",", "{", "}") { id ->
                PacketWriter(1, counts).invoke(id) as String
            }
        }
        if (sponsor != null) parts += "\"sponsor\":$sponsor"
        // A pinless check-in with neither a home area nor sponsor counts has nothing to send.
        if (pin == null) {
            val savedRoads = context.getSharedPreferences("roads", Context.MODE_PRIVATE)
            val savedZip = savedRoads.getString("zip", null)
            val savedHome = if (savedZip == null) {
                null
            } else {
                SavedLocation(
                    savedZip,
                    savedRoads.getString("label", savedZip)!!,
                    savedRoads.getFloat("lat", 0.0f).toDouble(),
                    savedRoads.getFloat("lon", 0.0f).toDouble(),
                    savedRoads.getFloat("miles", 35.0f).toDouble(),
                )
            }
            if (savedHome == null && sponsor == null) return
        }
        val checkInPreferences2 = context.getSharedPreferences("checkin", Context.MODE_PRIVATE)
        // Without a pin, check in at most every three hours.
        if (pin == null && System.currentTimeMillis() - checkInPreferences2.getLong("homeAt", 0) < 10_800_000) return
        runCatching {
            val connection = URL(AppHelpers.baseUrl() + "checkin").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("content-type", "application/json")
            val ok = try {
                // The parts are joined with commas inside braces, such as {"profile":"…","home":{…}}.
                connection.outputStream.use { it.write("{${parts.joinToString(",")}}".toByteArray(Charsets.UTF_8)) }
                connection.responseCode == 200
            } finally {
                connection.disconnect()
            }
            // Counts are cleared only after a 200 response, so unsent counts are kept for the next
            // check-in.
            if (ok && sponsor != null) {
                context.getSharedPreferences("sponsor-counts", Context.MODE_PRIVATE).edit()
                    .clear()
                    .apply()
            }
            // Only pinless check-ins move homeAt, so a pinned check-in doesn't restart the
            // three-hour wait.
            if (ok && pin == null) checkInPreferences2.edit().putLong("homeAt", System.currentTimeMillis()).apply()
        }
    }
}
