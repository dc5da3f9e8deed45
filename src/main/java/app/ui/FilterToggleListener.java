/*
 * Handles checked changes for three kinds of filter switch, chosen by the last constructor
 * argument, and casts receiver and argument to the types that kind expects. Kind 0 passes the
 * state to a Function1 callback and then calls refreshDeals. Kind 1 rebuilds the main activity's
 * selected product types from its option list and calls rebuildPanel. Any other kind adds or
 * removes a named filter and resets the filters button text.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvalia.app.DealsActivity;
import com.ixvalia.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public final class FilterToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    /**
     * The arguments arrive as receiver, argument, kind, which is not the order CheckChangeHandler
     * uses.
     */
    public FilterToggleListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.argument;
        Object obj2 = this.receiver;
        switch (i) {
            case 0:
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) obj2;
                DealsActivity dealsActivity = (DealsActivity) obj;
                callback.invoke(z);
                dealsActivity.refreshDeals();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) obj2;
                SpinnerOption spinnerOption = (SpinnerOption) obj;
                List list = MainActivity.dealKinds;
                Iterable iterable = (Iterable) mainActivity.productTypeOptions;
                // Values are copied in productTypeOptions order, so the new selection keeps that
                // order no matter which switch was toggled.
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    arrayList.add(((SpinnerOption) it.next()).value);
                }
                // The toggled type follows the switch; every other type keeps its current selection.
                ArrayList selected = new ArrayList();
                int size = arrayList.size();
                int index = 0;
                while (index < size) {
                    Object element = arrayList.get(index);
                    index++;
                    String str = (String) element;
                    // Example: options A, B, C with A and C selected. Switching B on yields [A, B,
                    // C], and switching A off yields [C]. A selected type missing from the options
                    // is dropped.
                    if (Objects.equals(str, spinnerOption.value) ? z : mainActivity.selectedTypes.contains(str)) {
                        selected.add(element);
                    }
                }
                mainActivity.setSelectedTypes(selected, false);
                mainActivity.rebuildPanel();
                return;
            default:
                MainActivity mainActivity2 = (MainActivity) obj2;
                String str2 = (String) obj;
                List list2 = MainActivity.dealKinds;
                LinkedHashMap linkedHashMap = mainActivity2.filters;
                // The map is keyed by filter name. Putting a name that is already present keeps
                // its place in the LinkedHashMap's insertion order, and removing a name that is
                // absent does nothing.
                if (z) {
                    linkedHashMap.put(str2, FlagValue.INSTANCE);
                } else {
                    linkedHashMap.remove(str2);
                }
                TextView textView = mainActivity2.filtersButton;
                textView.setText(mainActivity2.buildFiltersLabel());
                return;
        }
    }
}
