/*
 * Runs one of several jobs picked by the id given at construction, and is used both on worker
 * threads and, through runOnUiThread, on the UI thread. Id 1 opens the stored state and schedules
 * the periodic update job. It then imports any .priceplz files and may start id 2 on a new thread.
 * Id 2 checks in and runs an update. When a road segment changed, it posts id 0 to the UI thread,
 * which shows the current states. Id 3 scrolls back to the cards, id 4 refreshes the sponsor list,
 * and any other id refreshes the widget.
 */
package app.ui

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.SystemClock
import app.tasks.TaskRunnable
import com.ixvalia.app.Core
import com.ixvalia.app.MainActivity
import com.ixvalia.app.UpdateJob
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

internal class AppTask(val activity: MainActivity, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                activity.showStateResult("updated", AppHelpers.decodeSnapshots(Core.states()))
            }
            1 -> {
                val startedAt = SystemClock.elapsedRealtime()
                // words is reassigned for each imported file. After the loop it holds the last
                // import's result, or this open result when there were no files.
                val held = runtime.Holder()
                held.value = AppHelpers.decodeSnapshots(Core.open(activity.filesDir.path))
                var words = AppHelpers.boxResult<List<KeptRecord>>(held.value)
                // Only the open and decode are timed, not the cache clearing or profile fetch
                // below.
                val elapsed = SystemClock.elapsedRealtime() - startedAt
                // A failure while clearing the road cache is ignored so loading still completes.
                runCatching {
                    AppHelpers.clearRoadCache(activity)
                }
                val profileResult = AppHelpers.boxResult<ServerReport>(AppHelpers.fetchProfile())
                // If the profile can't be fetched, any existing schedule is left as it is.
                if (profileResult.isSuccess) {
                    val period = profileResult.getOrThrow().periodMillis
                    val jobs = activity.getSystemService(JobScheduler::class.java)!!
                    // 12 is the job id shared by the lookup, cancel and schedule calls.
                    val current = jobs.getPendingJob(12)
                    // The update job is only rescheduled when its interval changed.
                    if (current == null || current.intervalMillis != period) {
                        if (current != null) {
                            jobs.cancel(12)
                        }
                        // setPersisted keeps the job scheduled across device reboots.
                        jobs.schedule(
                            JobInfo.Builder(12, ComponentName(activity, UpdateJob::class.java))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .setPeriodic(period)
                                .setPersisted(true)
                                .build(),
                        )
                    }
                }
                // The load result is shown before any imports begin.
                activity.runOnUiThread(LoadCompleteTask(activity, held, elapsed, 1))
                // A null external files directory gives an empty array, so the loop is skipped.
                for (file in activity.getExternalFilesDir(null)?.listFiles { _, name ->
                    name.endsWith(".priceplz")
                } ?: emptyArray<File>()) {
                    // A bare 10 would also fit TaskRunnable(MainActivity, Any, Long): toInt() picks kind 10.
                    activity.runOnUiThread(TaskRunnable(activity, file, 10.toInt()))
                    val fileStartedAt = SystemClock.elapsedRealtime()
                    held.value = AppHelpers.decodeSnapshots(Core.importState(file.path))
                    words = AppHelpers.boxResult(held.value)
                    // A file is deleted only after a successful import, so a failed file is tried
                    // again on the next run.
                    if (words.isSuccess) {
                        file.delete()
                    }
                    val fileElapsed = SystemClock.elapsedRealtime() - fileStartedAt
                    activity.runOnUiThread(LoadReport(activity, held, file, fileElapsed))
                }
                // Only the last result counts. If the last import failed, no update is started
                // even though the open succeeded.
                val snapshots = words.getOrNull()
                if (snapshots != null && snapshots.isNotEmpty()) {
                    val finalProfile = AppHelpers.boxResult<ServerReport>(AppHelpers.fetchProfile())
                    val finalBudget = finalProfile.getOrNull()
                    // The profile is fetched again. The update starts only once nextCheckMillis
                    // has passed.
                    if (finalBudget != null && System.currentTimeMillis() >= finalBudget.nextCheckMillis) {
                        Thread(AppTask(activity, 2)).start()
                    }
                }
            }
            2 -> {
                // No pin is passed, so CheckIn applies its three-hour limit here.
                CheckIn.checkIn(activity, null)
                val updateResult = AppHelpers.boxResult<Status>(AppHelpers.decodeStatus(
                    Core.update(AppHelpers.encodeStrings(emptyList(), true)),
                ))
                if (updateResult.isSuccess) {
                    val status = updateResult.getOrThrow()
                    AppHelpers.notifyPriceAlerts(activity, status.newAlerts)
                    AppHelpers.scheduleIfStale(activity, status)
                    var changedRoad = false
                    for (segment in status.segments) {
                        // A segment whose end differs from its start counts as a change, and the
                        // first one found ends the scan.
                        if (segment.toVersion != segment.fromVersion) {
                            changedRoad = true
                            break
                        }
                    }
                    if (changedRoad) {
                        activity.runOnUiThread(AppTask(activity, 0))
                    }
                }
            }
            3 -> {
                val visibleHeight = activity.scroller.getScrollY()
                // If the view is scrolled past the top of the cards, it jumps back so the cards
                // start at the top.
                if (visibleHeight > activity.cardsBox.getTop()) {
                    activity.scroller.scrollTo(0, activity.cardsBox.getTop())
                }
            }
            4 -> {
                val preferences = activity.getSharedPreferences("sponsors", 0)
                val date = LocalDate.now()
                // The cached list is applied first, so visited is set even when no fetch follows.
                // "[]" is used when nothing is stored.
                SponsorCounts.visited = SponsorCounts.activeStoreIds(
                    preferences.getString("file", "[]") ?: "[]",
                    date,
                )
                // The sponsor list is fetched again at most every six hours.
                if (System.currentTimeMillis() - preferences.getLong("at", 0) < 21_600_000) return
                runCatching {
                    val connection = URL(AppHelpers.baseUrl() + "sponsors.json").openConnection() as HttpURLConnection
                    connection.connectTimeout = 5_000
                    connection.readTimeout = 5_000
                    // A 404 is cached as an empty list. Any other status returns from run without
                    // storing a time, so the next run tries again. The connection is released either way.
                    val text = try {
                        when (connection.responseCode) {
                            200 -> connection.inputStream.use { stream ->
                                InputStreamReader(stream, Charsets.UTF_8).readText()
                            }
                            404 -> "[]"
                            else -> return
                        }
                    } finally {
                        connection.disconnect()
                    }
                    // The time is saved with the text, so the six-hour limit counts from the last
                    // stored response.
                    preferences.edit().putString("file", text).putLong(
                        "at",
                        System.currentTimeMillis(),
                    ).apply()
                    SponsorCounts.visited = SponsorCounts.activeStoreIds(text, date)
                }
            }
            else -> runCatching {
                // Failures while refreshing the widget are ignored.
                AppHelpers.updateWidget(activity)
            }
        }
    }
}
