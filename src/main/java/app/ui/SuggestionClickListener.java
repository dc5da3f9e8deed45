/*
 * Fills the search box with a tapped suggestion and closes the popup. It sets flag.element to true
 * around the setText call, and SearchTextWatcher checks that same field before it reacts to an
 * edit.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final kotlin.jvm.internal.Ref.BooleanRef flag;
    public final EditText input;
    public final ArrayAdapter suggestionAdapter;
    public final ListPopupWindow suggestionPopup;

    public SuggestionClickListener(kotlin.jvm.internal.Ref.BooleanRef flag, EditText editText, ArrayAdapter arrayAdapter, ListPopupWindow listPopupWindow) {
        this.flag = flag;
        this.input = editText;
        this.suggestionAdapter = arrayAdapter;
        this.suggestionPopup = listPopupWindow;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        kotlin.jvm.internal.Ref.BooleanRef flag = this.flag;
        // Keeps the text watcher quiet while the chosen suggestion is filled in
        flag.element = true;
        CharSequence item = (CharSequence) this.suggestionAdapter.getItem(i);
        EditText input = this.input;
        input.setText(item);
        // Putting the caret after the last character lets typing continue at the end of the
        // inserted suggestion.
        input.setSelection(input.getText().length());
        // The flag is reset before dismiss, so any edit made after this point is handled again.
        flag.element = false;
        this.suggestionPopup.dismiss();
    }
}
