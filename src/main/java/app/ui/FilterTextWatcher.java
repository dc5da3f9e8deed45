/*
 * Keeps MainActivity's filter state in step with a text field. In one mode, each edit stores the
 * parsed number under a filter key, or drops the key, and then relabels the filters button. In the
 * other mode it hands the chip row to MainActivity.refreshChipColors. The target slot holds a
 * String key or a LinearLayout according to the constructor used, and afterTextChanged casts it
 * back by mode.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.ixvalia.app.MainActivity;

/**
 * Reacts to a filter input's text changes, with the reaction chosen at construction via
 * {@link #mode}.
 *
 * <ul>
 * <li>mode {@link #PARSE_AND_REBUILD_LABEL}: parse the typed text to a number (blank or unparseable clears the
 *     filter) and rebuild the filters button label.</li>
 * <li>any other mode: refresh the chip row.</li>
 * </ul>
 */
public final class FilterTextWatcher implements TextWatcher {
    /** {@link #mode} value: parse the typed text to a number and rebuild the button label. */
    public static final int PARSE_AND_REBUILD_LABEL = 0;
    /** {@link #mode} value: refresh the chip row. */
    public static final int REFRESH_CHIP_COLORS = 1;

    /** Which reaction {@link #afterTextChanged} performs. */
    public final int mode;

    /** The filter key for {@link #PARSE_AND_REBUILD_LABEL}; the chip row for {@link #REFRESH_CHIP_COLORS}. */
    public final Object target;

    /** The enclosing activity. */
    public final MainActivity activity;

    private void ignoreEdit(CharSequence s, int start, int count, int after) { }
    private void ignoreChange(CharSequence s, int start, int before, int count) { }
    private void ignoreUpdate(CharSequence s, int start, int before, int count) { }
    private void ignoreCommit(CharSequence s, int start, int end, int dest) { }

    /**
     * @param activity the enclosing activity, whose filters and button are updated
     * @param key      the filter key to store the parsed value under
     */
    public FilterTextWatcher(MainActivity activity, String key) {
        // The key stays fixed for the watcher's life; the put and remove below both use it to
        // address the same entry of activity.filters.
        this.mode = PARSE_AND_REBUILD_LABEL;
        this.activity = activity;
        this.target = key;
    }

    /**
     * @param chipRow  the chip-row container to refresh
     * @param activity the enclosing activity
     */
    public FilterTextWatcher(LinearLayout chipRow, MainActivity activity) {
        this.mode = REFRESH_CHIP_COLORS;
        this.target = chipRow;
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            // Parse the typed text to a value, or clear the filter on a blank/unparseable
            // one; either way the button's label follows.
            case PARSE_AND_REBUILD_LABEL:
                String text = s == null ? null : s.toString();
                // A null Editable skips parsing. A null value from StringsKt.toDoubleOrNull is treated like a null
                // text and removes the key, so an entry exists only while the field holds a parsed
                // number.
                Double value = text == null ? null : kotlin.text.StringsKt.toDoubleOrNull(text);
                if (value == null) {
                    activity.filters.remove((String) target);
                } else {
                    activity.filters.put((String) target, new DoubleValue(value));
                }
                // The label is rebuilt after the map changes so that buildFiltersLabel reads the
                // updated filters.
                activity.filtersButton.setText(activity.buildFiltersLabel());
                break;
            // Every mode other than PARSE_AND_REBUILD_LABEL lands here, not only
            // REFRESH_CHIP_COLORS.
            default:
                MainActivity.refreshChipColors((LinearLayout) target, activity);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
