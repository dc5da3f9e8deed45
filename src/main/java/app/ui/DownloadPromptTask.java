/*
 * Turns the result of a state-list request into either a status message or a download dialog. Kind
 * 0 comes from the first constructor and offers states not yet chosen. It reports errors, asks
 * about the home state first when it is among the offers, and otherwise opens the state picker.
 * Kind 1 comes from the second constructor and checks whether one named state is on the server. If
 * it is, it asks whether to download it or search anyway; if not, it explains why. The fields are
 * shared by both kinds and cast according to kind.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DownloadPromptTask implements Runnable {
    public final int kind;
    /**
     * The raw result: either a Status or a Result.Failure value.
     */
    public final Object value;
    /**
     * Receives status text. Kind 1 requires a StatusCallback here.
     */
    public final kotlin.jvm.functions.Function1 status;
    public final Activity activity;
    public final String stateName;
    /**
     * Kind 1 requires a ResultHandler here.
     */
    public final kotlin.jvm.functions.Function1 onFound;
    /**
     * A Set of already chosen state names for kind 0, or the UiTask that searches anyway for kind
     * 1.
     */
    public final Object onMissing;

    public DownloadPromptTask(Object result, kotlin.jvm.functions.Function1 after, Activity activity, String stateName, kotlin.jvm.functions.Function1 callback, Set chosen) {
        this.kind = 0;
        this.value = result;
        this.status = after;
        this.activity = activity;
        this.stateName = stateName;
        this.onFound = callback;
        this.onMissing = chosen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object value = this.value;
        Object obj = this.onMissing;
        switch (kind) {
            case 0: {
                Set chosen = (Set) obj;
                Throwable error = (value instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) value).exception : null);
                kotlin.jvm.functions.Function1 after = this.status;
                // An error's message is reported, or empty text when it has none. A Result.Failure value
                // then skips the rest, because it is not a Status.
                if (error != null) {
                    String message = error.getMessage();
                    after.invoke(message == null ? "" : message);
                }

                if (!(value instanceof kotlin.Result.Failure)) {
                    Status result = (Status) value;
                    // A reply that is not ok reports its own message and offers nothing.
                    if (!result.ok) {
                        after.invoke(result.message);
                    } else {
                        ArrayList states = result.states;
                        // States whose names are already in chosen are dropped, and the rest are
                        // kept in server order before sorting.
                        ArrayList remaining = new ArrayList<>();
                        int size = states.size();
                        int index = 0;
                        while (index < size) {
                            Object item = states.get(index);
                            index++;
                            if (!chosen.contains(((StateInfo) item).name)) {
                                remaining.add(item);
                            }
                        }

                        String stateName = this.stateName;
                        List offered = kotlin.collections.CollectionsKt.sortedWith(remaining, new SelectionComparator(stateName));
                        if (!offered.isEmpty()) {
                            // The status gets empty text here. StatusCallback kinds 1 and 5 ignore
                            // empty text, while other kinds set it.
                            after.invoke("");
                            Iterator it = offered.iterator();
                            Object match;
                            // A linear search for the first offered state whose name equals
                            // stateName. match ends as null when none does.
                            do {
                                if (!it.hasNext()) {
                                    match = null;
                                    break;
                                }
                                match = it.next();
                            } while (!((StateInfo) match).name.equals(stateName));
                            StateInfo home = (StateInfo) match;
                            Activity activity = this.activity;
                            kotlin.jvm.functions.Function1 callback = this.onFound;
                            if (home != null) {
                                String name = home.name;
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Download " + name + "?");
                                Locale US = Locale.US;
                                // Size is divided by one million, so 12,345,678 shows as 12.3 MB.
                                // Locale.US keeps the decimal point the same whatever the device
                                // locale.
                                Object[] objArr = {name, home.size / 1000000.0d, ViewHelpers.formatDate(home.date)};
                                builder.setMessage(String.format(US, "%s is your home state. %.1f MB, data from %s.", Arrays.copyOf(objArr, 3)))
                                        .setPositiveButton("Download", new DialogClickListener2(activity, home, after, callback, 3))
                                        .setNeutralButton("Another state", new DialogClickListener3(activity, offered, stateName, after, callback))
                                        .setNegativeButton("Not now", null).show();
                                return;
                            }
                            // When the home state is not among the offers, the picker opens
                            // directly.
                            AppHelpers.showStatePicker(activity, offered, stateName, after, callback);
                            return;
                        }
                        // Reached when every state the server lists is already in chosen, or when
                        // the server lists none.
                        after.invoke("Every state the server has is on the phone already.");
                    }
                }
                return;
            }
            default: {
                StatusCallback after = (StatusCallback) this.status;
                ResultHandler handler = (ResultHandler) this.onFound;
                UiTask search = (UiTask) obj;
                // A Result.Failure value becomes null. That skips the search and leads to the
                // unreachable-server message.
                Status result = (Status) (value instanceof kotlin.Result.Failure ? null : value);
                String stateName = this.stateName;
                StateInfo state = null;
                if (result != null) {
                    ArrayList states = result.states;
                    int size = states.size();
                    int index = 0;
                    while (index < size) {
                        Object item = states.get(index);
                        index++;
                        if (((StateInfo) item).name.equals(stateName)) {
                            state = (StateInfo) item;
                            break;
                        }
                    }
                }

                // The dialog appears only when the reply is ok and lists the state. Cancelling it
                // goes to a CancelListener that holds the status callback.
                if (result != null && result.ok && state != null) {
                    Activity activity = this.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Download " + stateName + "?");
                    Locale US = Locale.US;
                    Object[] objArr = {stateName, state.size / 1000000.0d, ViewHelpers.formatDate(state.date)};
                    builder.setMessage(String.format(US, "That spot is in %s, which isn't on the phone yet. %.1f MB, data from %s.", Arrays.copyOf(objArr, 3)))
                            .setPositiveButton("Download", new DialogClickListener2(activity, stateName, after, handler, 5))
                            .setNegativeButton("Search anyway", new DialogActionListener(5, search))
                            .setOnCancelListener(new CancelListener(after, 1)).show();
                    return;
                }

                String msg;
                // An ok reply that lacks the state means the server has no file for it. Otherwise
                // the reason comes from the reply's message, or from the error's message for a
                // Result.Failure value, and defaults to empty.
                if (result != null && result.ok) {
                    msg = "The server has no file for " + stateName + " yet.";
                } else {
                    String reason = "";
                    if (result != null) {
                        reason = result.message;
                    } else {
                        Throwable error = (value instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) value).exception : null);
                        String message = null;
                        if (error != null) {
                            message = error.getMessage();
                        }
                        if (message != null) {
                            reason = message;
                        }
                    }
                    msg = stateName + " isn't on the phone, and the server can't be reached: " + reason;
                }
                after.invoke(msg);
                return;
            }
        }
    }

    /**
     * Builds kind 1. FetchStatesTask calls this with the decoded update result.
     */
    public DownloadPromptTask(Object result, StatusCallback status, String stateName, Activity activity, ResultHandler onFound, UiTask onMissing) {
        this.kind = 1;
        this.value = result;
        this.status = status;
        this.stateName = stateName;
        this.activity = activity;
        this.onFound = onFound;
        this.onMissing = onMissing;
    }
}
