/*
 * Runs one of three settings jobs chosen by which. Mode 0 fetches maps/index.json from
 * AppHelpers.baseUrl() and parses it into names mapped to longs. It sorts the names that have no
 * saved map file and posts them with the downloaded state codes to BackgroundTask mode 5, or posts
 * the failure to TaskRunnable mode 16. Mode 1 asks Core for an update check and posts it to
 * TaskRunnable mode 15. Any other value clears focus and calls showHome directly on views.
 */
package app.ui

import android.app.Activity

import app.tasks.TaskRunnable

import com.ixvalia.app.Core
import com.ixvalia.app.SettingsActivity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class SettingsLoader(val activity: SettingsActivity, val which: Int) : Runnable {
  override fun run() {
    when (which) {
      0 -> {
        var result: Result<Map<String, Long>> = runCatching {
          val connection = URL(AppHelpers.baseUrl() + "maps/index.json")
            .openConnection() as HttpURLConnection
          connection.connectTimeout = 15000
          connection.readTimeout = 30000
          val status = connection.responseCode
          // A non-200 status throws inside runCatching, so it becomes a failed result.
          if (status != 200) {
            connection.disconnect()
            error("The server has no maps yet (HTTP $status)")
          }
          val text = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192)
            .use { reader -> reader.readText() }
          val json = JSONObject(text)
          // Each value must read as a long, or getLong throws and the whole result fails.
          json.keys().asSequence().associateWith { key -> json.getLong(key) }
        }
        // Any failure is wrapped again so its message begins "Couldn't get the list of maps:".
        result.exceptionOrNull()?.let { cause ->
          result = runCatching {
            error("Couldn't get the list of maps: ${cause.message}")
          }
        }
        val failure = result.exceptionOrNull()
        val host: Activity = activity
        if (failure == null) {
          val maps = result.getOrThrow()
          val saved = AppHelpers.mapFileSizes(host)
          val downloaded = AppHelpers.decodeStates(Core.states()).getOrDefault(emptyList())
            .map { state -> state.code }
            .toSet()
          val missing = maps.keys
            .filterNot { key -> saved.containsKey(key) }
            .sorted()
          host.runOnUiThread(BackgroundTask(missing, host, downloaded, maps, 5))
        } else {
          host.runOnUiThread(TaskRunnable(host, failure, 16))
        }
      }
      1 -> {
        val update = AppHelpers.decodeUpdate(Core.update(AppHelpers.encodeUpdate(emptyList(), true)))
        activity.runOnUiThread(TaskRunnable(update, activity, 15))
      }
      else -> {
        activity.homeZip.clearFocus()
        activity.homeMiles.clearFocus()
        activity.showHome("")
      }
    }
  }
}
