/*
 * Keeps the "sizesG" filter in step with the size checkboxes and refreshes the filters button
 * label after each toggle.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Set;

public final class SizeFilterToggle implements kotlin.jvm.functions.Function2 {

    public final MainActivity activity;
    public final Set selected;

    public SizeFilterToggle(MainActivity activity, Set set) {
        this.activity = activity;
        this.selected = set;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Integer) obj).intValue();
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        LinkedHashMap linkedHashMap = this.activity.filters;
        double parseDouble = Double.parseDouble(((SpinnerOption) activity.sizeOptions.get(intValue)).value);
        Set set = this.selected;
        // Sizes are compared as Double values, so "1.5" and "1.50" count as the same entry.
        // Removing a size that is not in the set changes nothing.
        if (booleanValue) {
            set.add(Double.valueOf(parseDouble));
        } else {
            set.remove(Double.valueOf(parseDouble));
        }
        // An empty set removes the key rather than storing an empty list, so an unfiltered state
        // carries no "sizesG" entry.
        if (set.isEmpty()) {
            linkedHashMap.remove("sizesG");
        } else {
            linkedHashMap.put("sizesG", new ListValue2(kotlin.collections.CollectionsKt.sorted(set)));
        }
        TextView textView = this.activity.filtersButton;
        if (textView != null) {
            textView.setText(this.activity.buildFiltersLabel());
            return kotlin.Unit.INSTANCE;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("filtersButton");
        throw null;
    }
}
