/*
 * Stores a filter value in MainActivity when a radio button in a filter group is checked, then
 * refreshes the filters button label. The checked button's String tag is the value, and the
 * listener's key chooses which entry in the activity's filters map changes.
 */
package app.ui;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvalia.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FilterRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;
    public final String filterKey;

    public FilterRadioListener(MainActivity mainActivity, String key) {
        this.activity = mainActivity;
        this.filterKey = key;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Object tag;
        MainActivity mainActivity = this.activity;
        String key = this.filterKey;
        List<String> kinds = MainActivity.dealKinds;
        Intrinsics.checkNotNullParameter(radioGroup, "g");
        // The checked id may match no view, and the view may have no tag or a tag that is not a
        // String; in each of these cases value stays null and nothing changes.
        View checkedView = radioGroup.findViewById(checkedId);
        String value = null;
        if (checkedView != null) {
            tag = checkedView.getTag();
        } else {
            tag = null;
        }
        if (tag instanceof String) {
            value = (String) tag;
        }
        if (value != null) {
            // An empty tag means "no filter" for this key
            if (!(value.length() == 0)) {
                // A non-empty tag replaces any earlier value for this key, wrapped as a
                // StringValue.
                mainActivity.filters.put(key, new StringValue(value));
            } else {
                mainActivity.filters.remove(key);
            }
            // The label is rebuilt only after the map changes, so it shows the new filter set; an
            // unset filtersButton is reported through Intrinsics.throwUninitializedPropertyAccessException and then fails.
            TextView textView = mainActivity.filtersButton;
            if (textView != null) {
                textView.setText(mainActivity.buildFiltersLabel());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("filtersButton");
                throw null;
            }
        }
    }
}
