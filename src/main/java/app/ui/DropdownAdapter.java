/*
 * Adapts two parallel string lists to a ChoiceSpinner. items fills the rows of the open dropdown,
 * and choices supplies the text on the closed spinner. Each call builds a new TextView and ignores
 * any recycled view. Text color comes from ViewHelpers, and padding is converted from dp through
 * the host activity.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvalia.app.MainActivity;

import java.util.ArrayList;

public final class DropdownAdapter extends ArrayAdapter {
    public final MainActivity activity;
    public final ArrayList items;
    public final ArrayList choices;
    public final MainActivity host;
    public final Spinner spinner;

    public DropdownAdapter(MainActivity mainActivity, ArrayList arrayList, ArrayList arrayList2, MainActivity mainActivity2, ChoiceSpinner choiceSpinner) {
        // Only items goes to ArrayAdapter, so the row count follows items. A position that has no
        // entry in choices shows an empty label on the closed spinner.
        super(mainActivity, android.R.layout.simple_list_item_1, arrayList);
        this.activity = mainActivity;
        this.items = arrayList;
        this.choices = arrayList2;
        this.host = mainActivity2;
        this.spinner = choiceSpinner;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(this.activity);
        textView.setText((CharSequence) this.items.get(i));
        textView.setTextSize(16.0f);
        textView.setTextColor(ViewHelpers.getTextColor());
        // The row at the spinner's current selection is set in bold, so the open list marks the
        // chosen entry.
        if (i == this.spinner.getSelectedItemPosition()) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        MainActivity mainActivity = this.host;
        textView.setPadding(ViewHelpers.dpToPx(mainActivity, 16), ViewHelpers.dpToPx(mainActivity, 12), ViewHelpers.dpToPx(mainActivity, 16), ViewHelpers.dpToPx(mainActivity, 12));
        return textView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Object obj;
        TextView textView = new TextView(this.activity);
        // A negative position, or one at or past the end of choices, shows only the arrow instead
        // of throwing.
        if (i < 0 || i >= this.choices.size()) {
            obj = "";
        } else {
            obj = this.choices.get(i);
        }
        // The ▾ suffix marks the closed view as a dropdown. Long labels are cut to one line and
        // end in an ellipsis.
        textView.setText(obj + " ▾");
        textView.setTextSize(14.0f);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(17);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(ViewHelpers.getTextColor());
        MainActivity mainActivity = this.host;
        textView.setPadding(ViewHelpers.dpToPx(mainActivity, 8), ViewHelpers.dpToPx(mainActivity, 10), ViewHelpers.dpToPx(mainActivity, 8), ViewHelpers.dpToPx(mainActivity, 10));
        return textView;
    }
}
