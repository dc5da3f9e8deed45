/*
 * Refills the suggestion adapter from items for one query, but only when its requestId is still
 * the activity's current suggestionRequest. A run with a stale id, or one that arrives while the
 * activity is finishing, changes nothing.
 */
package app.ui;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.ixvalia.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FilterSuggestionsTask implements Runnable {
    public final MainActivity activity;
    public final ArrayAdapter adapter;
    public final EditText input;
    public final List items;
    public final ListPopupWindow popup;
    public final String query;
    public final int requestId;

    public FilterSuggestionsTask(int i, MainActivity mainActivity, ArrayAdapter arrayAdapter, List list, EditText editText, ListPopupWindow listPopupWindow, String str) {
        this.requestId = i;
        this.activity = mainActivity;
        this.adapter = arrayAdapter;
        this.items = list;
        this.input = editText;
        this.popup = listPopupWindow;
        this.query = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        // Only the latest request may update the list
        if (this.requestId == activity.suggestionRequest && !activity.isFinishing()) {
            ArrayAdapter adapter = this.adapter;
            adapter.clear();
            ArrayList matches = new ArrayList<>();
            // Each item is cast to String, so items must hold Strings only. An item is kept when
            // it does not equal the query, ignoring case.
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (!kotlin.text.StringsKt.equals((String) item, this.query, true)) {
                    matches.add(item);
                }
            }
            adapter.addAll(matches);
            // The popup shows only if at least one match remains and the input still has focus. In
            // every other case it is dismissed.
            if (!adapter.isEmpty() && this.input.hasFocus()) {
                this.popup.show();
                return;
            }
            this.popup.dismiss();
        }
    }
}
