/*
 * Handles the checking or unchecking of one option in a multi-choice filter list. It updates the
 * shared selected set, rewrites the activity's filter entry under the request's key, and refreshes
 * the filters button label. An empty selection removes the filter entirely. Otherwise the stored
 * value lists the selected values in the order the options appear.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class StateFilterCallback implements kotlin.jvm.functions.Function2 {
    public final Set selected;
    public final List states;
    public final MainActivity activity;
    public final params.Keyed request;

    public StateFilterCallback(
            Set selected,
            List states,
            MainActivity activity,
            params.Keyed request) {
        this.selected = selected;
        this.states = states;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        MainActivity activity = this.activity;
        LinkedHashMap filters = activity.filters;
        // The filter key is the request's key field, cast to String.
        String key = (String) this.request.key;
        // first is the option's position and second is its new checked state. Both arrive boxed.
        int position = (Integer) first;
        boolean checked = (Boolean) second;
        List companion = MainActivity.Companion;
        Set selected = this.selected;
        List states = this.states;
        SpinnerOption option = (SpinnerOption) states.get(position);
        if (checked) {
            selected.add(option.value);
        } else {
            selected.remove(option.value);
        }

        if (selected.isEmpty()) {
            filters.remove(key);
        } else {
            // Every option's value is collected here in list order.
            ArrayList values = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(states, 10));
            Iterator iterator = states.iterator();
            while (iterator.hasNext()) {
                values.add(((SpinnerOption) iterator.next()).value);
            }

            // Keep the selection in the order the options are listed.
            ArrayList kept = new ArrayList<>();
            int size = values.size();
            int index = 0;
            while (index < size) {
                Object value = values.get(index);
                index++;
                // For example, with options A, B and C, checking C and then A stores [A, C].
                if (selected.contains((String) value)) {
                    kept.add(value);
                }
            }
            filters.put(key, new CheckedListValue(kept));
        }

        TextView button = activity.filtersButton;
        // filtersButton is null until the activity sets it up, and then this call ends in a throw.
        if (button == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("filtersButton");
            throw null;
        }
        button.setText(activity.buildFiltersLabel());
        return kotlin.Unit.INSTANCE;
    }
}
