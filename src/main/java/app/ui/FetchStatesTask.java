/*
 * Asks Core.update for the state list and decodes the reply. It then posts a kind 1
 * DownloadPromptTask to the activity with the result, the state name and the callbacks that the
 * prompt needs.
 */
package app.ui;

import android.app.Activity;

import com.ixvalia.app.Core;

public final class FetchStatesTask implements Runnable {
    public final Activity activity;
    public final StatusCallback status;
    public final String stateName;
    public final ResultHandler onFound;
    public final UiTask onMissing;

    public FetchStatesTask(
            Activity activity,
            StatusCallback status,
            String stateName,
            ResultHandler onFound,
            UiTask onMissing) {
        this.activity = activity;
        this.status = status;
        this.stateName = stateName;
        this.onFound = onFound;
        this.onMissing = onMissing;
    }

    @Override
    public final void run() {
        Object result = AppHelpers.decodeStatus(Core.update(AppHelpers.encodeStrings(kotlin.collections.CollectionsKt.emptyList(), false)));
        DownloadPromptTask prompt =
                new DownloadPromptTask(
                        result, this.status, this.stateName, this.activity, this.onFound, this.onMissing);
        // runOnUiThread runs the prompt at once when already on the UI thread, and otherwise
        // queues it there.
        this.activity.runOnUiThread(prompt);
    }
}
