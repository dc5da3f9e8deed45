/*
 * Downloads a .pmtiles map for each code, then reports the outcome on the UI thread. The argument
 * order of the public constructors picks the mode: codes first downloads, activity first displays.
 * The download mode builds one status string per code. It then posts a new display-mode instance
 * carrying those strings, which joins them into the message passed to showMaps.
 */
package app.ui

import com.ixvalia.app.SettingsActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal class MapDownloader private constructor(
    val mode: Int,
    val activity: SettingsActivity,
    val removedCodes: ArrayList<String>,
) : Runnable {
    /**
     * Display mode. Here the list holds the status strings made by the download mode.
     */
    constructor(activity: SettingsActivity, removedCodes: ArrayList<String>) : this(1, activity, removedCodes)

    constructor(removedCodes: ArrayList<String>, activity: SettingsActivity) : this(0, activity, removedCodes)

    override fun run() {
        when (mode) {
            0 -> {
                // Each code gets its own runCatching, so one failed map doesn't stop the others,
                // and statuses keep the codes' order.
                val statuses = removedCodes.mapTo(ArrayList<String>(removedCodes.size)) { code ->
                    runCatching {
                        val connection = URL("${AppHelpers.baseUrl()}maps/$code.pmtiles").openConnection() as HttpURLConnection
                        connection.connectTimeout = 15_000
                        connection.readTimeout = 60_000
                        val status = connection.responseCode
                        if (status != 200) {
                            connection.disconnect()
                            error("The server has no map for $code yet (HTTP $status)")
                        }
                        // contentLengthLong is -1 when no length is sent. The total in the
                        // progress text and the size check are then skipped.
                        val expected = connection.contentLengthLong
                        val directory = File(activity.filesDir, "maps").apply { mkdirs() }
                        // The map is written to a .part file and only renamed once it has fully arrived.
                        val partial = File(directory, "$code.pmtiles.part")
                        val copied = connection.inputStream.use { input ->
                            partial.outputStream().use { output ->
                                val buffer = ByteArray(65_536)
                                var downloaded = 0L
                                var reported = 0L
                                while (true) {
                                    val bytesRead = input.read(buffer)
                                    if (bytesRead < 0) break
                                    output.write(buffer, 0, bytesRead)
                                    downloaded += bytesRead
                                    // Progress is posted roughly every 2 MB. With full 65,536-byte
                                    // reads the first report comes after the 31st read, at
                                    // 2,031,616 bytes, shown as "2 of N MB" by integer division.
                                    if (downloaded - reported > 2_000_000) {
                                        reported = downloaded
                                        val progress = if (expected > 0) "$code map: ${downloaded / 1_000_000} of ${expected / 1_000_000} MB" else "$code map: ${downloaded / 1_000_000} MB"
                                        activity.runOnUiThread(ShowPlaceTask(activity, progress, 1))
                                    }
                                }
                                downloaded
                            }
                        }
                        // A body shorter or longer than the announced length is reported as cut
                        // off, and the map is not renamed.
                        if (expected > 0 && copied != expected) error("The $code map download was cut off")
                        directory.mkdirs()
                        if (!partial.renameTo(File(directory, "$code.pmtiles"))) error("Couldn't keep the $code map")
                        copied
                    }.let { outcome -> outcome.exceptionOrNull()?.let { "\n${it.message}" } ?: "" }
                }
                activity.runOnUiThread(MapDownloader(activity, statuses))
            }

            else -> activity.showMaps("${removedCodes.joinToString("")}\nThe Search screen uses them the next time it opens.")
        }
    }
}
