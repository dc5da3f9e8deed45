/*
 * Runs one of ten jobs chosen by which, and each job casts the three untyped arguments to the
 * types that branch expects, so callers must pass them in that order or the cast throws
 * ClassCastException. Most branches first do blocking work, such as an HTTP download, Core calls
 * with byte-encoded queries or preference reads. They then post the outcome with runOnUiThread to
 * a follow-up Runnable such as BackgroundTask or DownloadPromptTask. Branches 1, 6 and 8 create
 * dialogs or change views directly, so they have to run on the UI thread.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

import com.ixvalia.app.Core
import com.ixvalia.app.MainActivity
import com.ixvalia.app.TrackerActivity

import dialogs.ProgressRunnable

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

import org.maplibre.android.geometry.LatLng

/**
 * The fields have no fixed meaning; which decides it, e.g. for 0 they are an Activity, a
 * DownloadLink and an AlertDialog.
 */
class ActionRunnable(
  val first: Any?,
  val second: Any?,
  val third: Any?,
  val which: Int,
) : Runnable {
  override fun run() {
    when (which) {
      0 -> {
        val activity = first as Activity
        val update = second as DownloadLink
        val dialog = third as AlertDialog
        // runCatching collects any failure of the download or the install into outcome, so
        // BackgroundTask mode 0 is posted whether the run succeeds or fails.
        val outcome = runCatching {
          // FileOutputStream truncates this cache file, so each run replaces the previous
          // download.
          val file = File(activity.cacheDir, "update.apk")
          val connection = URL(update.url).openConnection() as HttpURLConnection
          connection.connectTimeout = 15000
          connection.readTimeout = 30000
          // contentLengthLong is -1 when the server sends no length, and total is then not
          // positive.
          val total = connection.contentLengthLong
          connection.inputStream.use { input ->
            FileOutputStream(file).use { output ->
              val chunk = ByteArray(
                65536
              )
              var lastPercent = -1
              var done = 0L
              while (true) {
                val read = input.read(chunk)
                if (read < 0) break
                output.write(chunk, 0, read)
                done += read
                // Example: 32768 bytes done of 65536 gives 100*32768/65536 = 50; multiplying
                // before dividing keeps whole percents in Long arithmetic.
                val percent = if (total > 0L) (100 * done / total).toInt() else -1
                // Posting only on change caps progress posts at the values 0 to 100; with an
                // unknown length percent stays -1, equal to the starting lastPercent, so no
                // progress is ever posted.
                if (percent != lastPercent) {
                  activity.runOnUiThread(ProgressRunnable(dialog, percent, update, 1))
                  lastPercent = percent
                }
              }
            }
          }
          connection.disconnect()
          AppHelpers.installApk(activity, file)
        }
        activity.runOnUiThread(BackgroundTask(dialog, outcome, activity, update, 0))
      }
      1 -> {
        val activity = first as Activity
        val update = second as DownloadLink
        val preferences = third as SharedPreferences
        // No dialog is built once the activity is finishing.
        if (!activity.isFinishing) {
          val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
          // A version name ending in -next is shown without that suffix, and a null name shows as
          // an empty string.
          val intro = "You have " + (versionName?.removeSuffix("-next") ?: "") +
            ". Download installs the new version; your states and saved searches stay.\n\nDownload link:\n"
          val text = SpannableString(intro + update.url)
          // The holder exists before the dialog so LinkSpan can keep it; its value is only filled
          // once show() has returned the dialog.
          val holder = runtime.Holder()
          // The span covers only the URL, from intro.length to the end of the text.
          text.setSpan(
            LinkSpan(
              holder,
              activity,
              update
            ),
            intro.length,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
          )
          val dialog = AlertDialog.Builder(activity)
            .setTitle("potHole " + update.title + " is available")
            .setMessage(text)
            .setPositiveButton("Download", ActionClickListener(activity, update, 0))
            .setNegativeButton("Later", ActionClickListener(preferences, update, 1))
            .show()
          holder.value = dialog
          // Links in the message become clickable only with LinkMovementMethod, and the message
          // TextView can be found only after show().
          dialog.findViewById<TextView>(android.R.id.message)?.movementMethod =
            LinkMovementMethod.getInstance()
        }
      }
      2 -> {
        val offer = first as OfferRow
        val deal = second as StorePoint
        val activity = third as MainActivity
        // Searches the stores of both the offer and the deal, sorted by ascending price.
        val filters = mapOf("storeIds" to ListValue(listOf(offer.storeId, deal.storeId)))
        val request = SearchRequest(0.0, "price:asc", filters)
        // Encoding, the Core search and decoding all run on this background thread; only the
        // result goes to the UI thread.
        val result = AppHelpers.decodeSearch(Core.search(AppHelpers.encodeSearch(EmptyCallback.INSTANCE, request, 5000)))
        activity.runOnUiThread(BackgroundTask(result, activity, offer, deal, 1, false))
      }
      3 -> {
        val zip = first as String
        val activity = second as MainActivity
        val task = third as UiTask
        // Query is sent as a little-endian length, the UTF-8 bytes and a trailing zero.
        val stream = ByteArrayOutputStream()
        // Only 4 of the 8 allocated bytes are used. Example: "12345" is sent as 05 00 00 00, the
        // five ASCII bytes, then 00.
        val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        val bytes = zip.toByteArray(Charsets.UTF_8)
        buffer.clear()
        buffer.putInt(bytes.size)
        stream.write(buffer.array(), 0, 4)
        stream.write(bytes)
        stream.write(0)
        // Only the first place is used; a failed decode or an empty list yields null.
        val place = AppHelpers.decodePlaces(Core.places(stream.toByteArray())).getOrNull()?.firstOrNull()
        if (place != null) {
          // The home is stored only when a place was found, and miles is reset to 35 each time.
          activity.getSharedPreferences("roads", Context.MODE_PRIVATE).edit()
            .putString("zip", zip)
            .putString("label", place.label)
            .putFloat("lat", place.lat.toFloat())
            .putFloat("lon", place.lon.toFloat())
            .putFloat("miles", 35f)
            .apply()
          CheckIn.checkIn(activity, null)
        }
        // Posted whether or not a place was found, with place possibly null.
        activity.runOnUiThread(BackgroundTask(activity, place, zip, task, 2))
      }
      4 -> {
        val city = first as String
        val activity = second as MainActivity
        val extra = third as String
        // Query is sent as a little-endian length, the UTF-8 bytes and a trailing zero.
        val stream = ByteArrayOutputStream()
        val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        // The country is appended before encoding: "Austin" is sent as "Austin, United States",
        // length 21.
        val bytes = "$city, United States".toByteArray(Charsets.UTF_8)
        buffer.clear()
        buffer.putInt(bytes.size)
        stream.write(buffer.array(), 0, 4)
        stream.write(bytes)
        stream.write(0)
        val place = AppHelpers.decodePlaces(Core.places(stream.toByteArray())).getOrNull()?.firstOrNull()
        activity.runOnUiThread(BackgroundTask(place, activity, city, extra, 3))
      }
      5 -> {
        val point = first as LatLng
        val activity = second as MainActivity
        val bytes = third as ByteArray
        val region = AppHelpers.regionAt(point.latitude, point.longitude)
        // A failed decode counts as no downloaded states; only each entry's state field is kept.
        val downloaded = AppHelpers.decodeStates(Core.states()).getOrDefault(emptyList())
          .map { state -> state.state }
          .toSet()
        activity.runOnUiThread(BackgroundTask(region, downloaded, activity, bytes, 4))
      }
      6 -> {
        val chosen = first as String?
        val activity = second as MainActivity
        val states = third as ArrayList<String>
        // The old pendingResults is read before it is replaced, so the spinner's current position
        // is looked up in the previous list.
        val selected = chosen
          ?: activity.pendingResults.getOrNull(activity.stateMenu.selectedItemPosition)
          ?: states.firstOrNull()
        activity.pendingResults = states
        // withCurrent is one longer than states so it lines up with labels; the extra slot holds a
        // selection missing from states, or "State".
        val withCurrent = states + (if (selected != null && selected !in states) selected else "State")
        // Each label is the code, two spaces, then its statesByCode entry, or the code again when
        // there is none.
        val labels = states
          .map { code -> "$code  ${MainActivity.statesByCode[code] ?: code}" } +
          "Add a state…"
        val menu = activity.stateMenu
        val index = if (selected == null) -1 else states.indexOf(selected)
        // A selection not in states lands on the last row. Example: states [OR, WA] with selected
        // CA gives index -1 and position 2, the "Add a state…" row.
        val position = if (index < 0) states.size else index
        menu.adapter = DropdownAdapter(activity, ArrayList(labels), ArrayList(withCurrent), activity, menu)
        // searchPending is true only while the adapter and the selection change; menu.tag keeps
        // the chosen row.
        activity.searchPending = true
        val selection = position.coerceAtMost(maxOf(0, labels.size - 1))
        menu.tag = selection
        menu.setSelection(selection, false)
        activity.searchPending = false
      }
      7 -> {
        val callback = first as (Any?) -> Any?
        var message = third as String?
        val error = (second as Result<*>).exceptionOrNull()
        if (error != null) {
          message = error.message ?: ""
        }
        callback(message)
      }
      8 -> {
        val result = first as Result<*>
        val activity = second as TrackerActivity
        val title = third as String
        val error = result.exceptionOrNull()
        // On failure only the status text changes and no dialog is shown.
        if (error != null) {
          activity.statusText.text = error.message
        }
        if (result.isSuccess) {
          // A count comes first, then for each item four strings and three doubles. readString and
          // the direct buffer reads interleave, so both must move the same buffer position.
          val reader = result.getOrNull() as ByteReader
          val buffer = reader.buffer
          val count = buffer.getInt()
          val lines = ArrayList<String>(count)
          repeat(count) {
            val fields = ArrayList<Any?>(4)
            repeat(4) { fields.add(reader.readString()) }
            val name = fields[0] as String
            val store = fields[1] as String
            val detail = fields[2] as String
            val unit = fields[3] as String
            val price = buffer.getDouble()
            val previous = buffer.getDouble()
            val change = buffer.getDouble()
            // The format puts detail in the parentheses and store after "at", e.g. "Milk (1 gal)
            // at Corner: $3/gal, new since the baseline".
            lines.add(
              "%s (%s) at %s: %s%s, %s".format(
                Locale.US, name, detail, store, moneyNoCents(price), unit,
                if (previous.isNaN()) "new since the baseline"
                else "was ${moneyNoCents(previous)}, ${AppHelpers.formatChange(change)}"
              )
            )
          }
          // The status is cleared only on success.
          activity.statusText.text = ""
          AlertDialog.Builder(activity)
            .setTitle(title.ifEmpty { "Its items" })
            .setItems((lines.ifEmpty { listOf("Nothing here now") }).toTypedArray(), null)
            .setPositiveButton("Close", null)
            .show()
        }
      }
      else -> {
        val activity = first as Activity
        val onUpdate = second as (Any?) -> Any?
        val onStates = third as (Any?) -> Any?
        val update = AppHelpers.decodeUpdate(Core.update(AppHelpers.encodeUpdate(emptyList(), false)))
        val downloaded = AppHelpers.decodeStates(Core.states()).getOrDefault(emptyList())
          .map { state -> state.state }
          .toSet()
        val prefs = activity.getSharedPreferences("roads", Context.MODE_PRIVATE)
        val zip = prefs.getString("zip", null)
        // A saved home exists only when zip is set; label defaults to the zip and miles to 35.
        val app = zip?.let {
          SavedLocation(it, prefs.getString("label", it)!!,
            prefs.getFloat("lat", 0f).toDouble(), prefs.getFloat("lon", 0f).toDouble(),
            prefs.getFloat("miles", 35f).toDouble())
        }
        // The region comes from the saved home first and falls back to the last known location; it
        // stays null if neither gives one.
        var area = app?.let { p -> AppHelpers.regionAt(p.latitude, p.longitude) }
        if (area == null) {
          val loc = AppHelpers.lastKnownLocation(activity)
          area = loc?.let { l -> AppHelpers.regionAt(l.latitude, l.longitude) }
        }
        activity.runOnUiThread(DownloadPromptTask(update, onUpdate, activity, area, onStates, downloaded))
      }
    }
  }
}

/** A price in whole dollars, e.g. "$22" (NaN gives an empty string, as ViewHelpers.formatCurrency). */
private fun moneyNoCents(amount: Double): String = if (amount.isNaN()) "" else "$%.0f".format(Locale.US, amount)
