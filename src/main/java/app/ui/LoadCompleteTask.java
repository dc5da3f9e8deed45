/*
 * Finishes a background load on the UI side, with the activity and payload deciding which screen
 * is updated and how. For MainActivity it shows the loaded deals with the elapsed time. After an
 * open, it also finishes startup: it runs a pending search, starts update and background tasks,
 * and gates on the age check. For SettingsActivity it shows the states result or its failure.
 * Because run touches views, it must be posted to the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.SettingsActivity;

import java.io.Serializable;

/** A {@link Runnable} that reports a finished load to an activity, with the reaction chosen at construction via {@link #mode}. */
public final class LoadCompleteTask implements Runnable {
    /** {@link #mode} value: report the load time and the result to {@link MainActivity}. */
    public static final int OPEN_MODEL_COMPLETE = 0;
    /** {@link #mode} value: report the open time to {@link MainActivity} and continue its startup. */
    public static final int OPEN_AT_COMPLETE = 1;
    /** {@link #mode} value: report a finished load to {@link SettingsActivity}. */
    public static final int LOAD_STATES_COMPLETE = 2;

    /** Which reaction {@link #run} performs. */
    public final int mode;

    /** The result payload. */
    public final Serializable payload;

    /** The elapsed milliseconds posted into the status text. */
    public final long elapsedMs;

    /** The activity the UI reaction runs against. */
    public final Activity activity;

    /**
     * @param activity  the activity the UI reaction runs against
     * @param payload   the result payload
     * @param elapsedMs the elapsed milliseconds posted into the status text
     * @param mode      which reaction {@link #run} performs
     */
    public LoadCompleteTask(MainActivity activity, Serializable payload, long elapsedMs, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.elapsedMs = elapsedMs;
    }

    /**
     * @param payload   the result payload
     * @param activity  the activity the UI reaction runs against
     * @param elapsedMs the elapsed milliseconds posted into the status text
     */
    public LoadCompleteTask(Serializable payload, SettingsActivity activity, long elapsedMs) {
        this.mode = LOAD_STATES_COMPLETE;
        this.payload = payload;
        this.activity = activity;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public void run() {
        int mode = this.mode;
        long elapsedMs = this.elapsedMs;
        Activity target = this.activity;
        Serializable payload = this.payload;
        switch (mode) {
            case OPEN_MODEL_COMPLETE:
                MainActivity activity = (MainActivity) target;
                // For elapsedMs 250 the status reads "loaded in 250 ms"; the payload is passed
                // through as is.
                activity.showDeals("loaded in " + elapsedMs + " ms", payload);
                break;
            case OPEN_AT_COMPLETE:
                MainActivity main = (MainActivity) target;
                // Here the payload must be a Holder. Only its value field reaches showDeals, while the
                // whole object goes on to the launch task below.
                runtime.Holder loaded = (runtime.Holder) payload;
                Object rows = loaded.value;
                main.showDeals("opened in " + elapsedMs + " ms", rows);
                main.drawStateBoundaries();
                // The data is shown: report the window fully drawn.
                main.reportFullyDrawn();
                // Without a "request" extra in the intent, run the pending request once.
                Intent intent = main.getIntent();
                // requested is true when the intent is null or carries no "request" byte array.
                boolean requested = (intent == null ? null : intent.getByteArrayExtra("request")) == null;
                if (requested) {
                    byte[] request = main.pendingRequest;
                    if (request != null) {
                        // Clearing pendingRequest before runSearch keeps the same request from
                        // running a second time.
                        main.pendingRequest = null;
                        main.runSearch(request);
                    }
                }
                // A one-shot "install-update" extra is consumed and selects the update task's mode.
                Intent updateIntent = main.getIntent();
                if (updateIntent != null && updateIntent.getBooleanExtra("install-update", false)) {
                    // Removing the extra means a later pass with the same intent starts the
                    // checker in mode 1 instead of 0.
                    main.getIntent().removeExtra("install-update");
                    new Thread(new UpdateChecker(main, 0)).start();
                } else {
                    new Thread(new UpdateChecker(main, 1)).start();
                }
                // Mode 4 runs on its own new thread, while mode 5 goes to the activity's shared
                // executor.
                new Thread(new AppTask(main, 4)).start();
                Runnable warm = new AppTask(main, 5);
                main.executor.execute(warm);
                // Continue at once if the 21+ acknowledgement was already given; otherwise ask first.
                UiTask onLaunch = new UiTask(loaded, main);
                UiTask gated = new UiTask(main, onLaunch, 5);
                // Mode 0 is Context.MODE_PRIVATE. A missing "21" key reads as false, so the dialog
                // appears every time until that flag is true.
                SharedPreferences prefs = main.getSharedPreferences("age", 0);
                boolean accepted = prefs.getBoolean("21", false);
                if (accepted) {
                    gated.invoke();
                } else {
                    // The dialog cannot be cancelled by back or outside taps, so one of the two
                    // buttons must be chosen; only the positive one leads on to gated.
                    new AlertDialog.Builder(main).setTitle("Are you 21 or older?")
                            .setMessage("potHole shows cannabis prices and offers from licensed stores, for adults 21 and older.")
                            .setCancelable(false)
                            .setPositiveButton("Yes, I'm 21 or older", new ActionClickListener(main, gated, 4))
                            .setNegativeButton("No", new MainDialogClickListener(main, 0))
                            .show();
                }
                break;
            default:
                // Any mode other than the two MainActivity ones lands here, and it needs a
                // SettingsActivity target.
                SettingsActivity settings = (SettingsActivity) target;
                Serializable response = payload;
                // Show a failure's message; unless the result is a failure, append the load time.
                Throwable taskError = (response instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) response).exception : null);
                if (taskError != null) {
                    TextView statesText = settings.statesText;
                    statesText.setText(taskError.getMessage());
                } else {
                }
                // For elapsedMs 250 the suffix is a new line reading "Loaded in 250 ms". When the
                // payload is a Result.Failure, nothing is appended.
                if (!(response instanceof kotlin.Result.Failure)) {
                    settings.showStates("\nLoaded in " + elapsedMs + " ms");
                }
                break;
        }
    }
}
