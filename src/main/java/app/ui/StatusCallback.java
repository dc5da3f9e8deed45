/*
 * Takes one value and acts on the main activity according to kind. Kinds 0 and 4, and any kind not
 * listed, write text to the status view. Kinds 1 and 5 do the same but ignore empty text. Kinds 2
 * and 6 refresh the downloaded states and redraw their boundaries, and kind 6 also queues a
 * StateLoader. Kind 3 handles a picked list position, either by asking the server for its states
 * or by finding a known state. Every path returns the unit value.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class StatusCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final MainActivity activity;

    public StatusCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                String text = (String) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText(text);
                return unit;
            }
            case 1: {
                String text = (String) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                // Empty text leaves the previous status in place. DownloadPromptTask sends empty
                // text once a fetch succeeds.
                if (text.length() > 0) {
                    TextView status = activity.status;
                    if (status == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText(text);
                }
                return unit;
            }
            case 2: {
                Status result = (Status) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "it");
                // The Status value is only checked and not otherwise used. The states list is read
                // afresh from Core.
                activity.showStateResult("downloaded", AppHelpers.decodeSnapshots(Core.states()));
                activity.drawStateBoundaries();
                return unit;
            }
            case 3: {
                Executor executor = activity.executor;
                int position = (Integer) value;
                String code = (String) kotlin.collections.CollectionsKt.getOrNull((List) activity.pendingResults, position);
                // A null code takes the server path. A non-null code names a state to find.
                if (code == null) {
                    // The kind 5 callback reports progress and ignores empty text. The kind 6
                    // callback is the refresh path below. Both are handed to ActionRunnable kind
                    // 9.
                    StatusCallback progress = new StatusCallback(activity, 5);
                    StatusCallback done = new StatusCallback(activity, 6);
                    progress.invoke("Asking the server which states it has…");
                    // This work goes to the ViewHelpers executor, while StateLoader goes to the
                    // activity's own executor.
                    ViewHelpers.executor.execute(new ActionRunnable(activity, progress, done, 9));
                    executor.execute(new StateLoader(activity, null, 1));
                } else {
                    // statesByCode gives the display name and falls back to the code itself. For
                    // example, an unknown code shows as "Finding" followed by that code.
                    String name = (String) ((Map) MainActivity.statesByCode).get(code);
                    if (name == null) {
                        name = code;
                    }
                    TextView status = activity.status;
                    if (status == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText("Finding " + name + "…");
                    executor.execute(new ActionRunnable(name, activity, code, 4));
                }
                return unit;
            }
            case 4: {
                String text = (String) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText(text);
                return unit;
            }
            case 5: {
                String text = (String) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                if (text.length() > 0) {
                    TextView status = activity.status;
                    if (status == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText(text);
                }
                return unit;
            }
            case 6: {
                Status result = (Status) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "it");
                activity.showStateResult("downloaded", AppHelpers.decodeSnapshots(Core.states()));
                activity.drawStateBoundaries();
                // Unlike kind 2, kind 6 also queues a StateLoader run after redrawing.
                activity.executor.execute(new StateLoader(activity, null, 1));
                return unit;
            }
            default: {
                String text = (String) value;
                List companion = MainActivity.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "it");
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText(text);
                return unit;
            }
        }
    }
}
