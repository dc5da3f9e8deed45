/*
 * Schedules suggestion lookups as the user types. Each real edit bumps the activity's
 * suggestionRequest and drops everything pending on mainHandler. A query of two or more characters
 * then posts a SuggestTask carrying the new id after 120 ms. Typing "ab" and then "abc" within 120
 * ms cancels the "ab" task, and only the "abc" one runs.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.ixvalia.app.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final ArrayAdapter adapter;
    public final EditText input;
    public final kotlin.jvm.internal.Ref.BooleanRef flag;
    public final ListPopupWindow popup;

    public SearchTextWatcher(kotlin.jvm.internal.Ref.BooleanRef flag, MainActivity mainActivity, ListPopupWindow listPopupWindow, ArrayAdapter arrayAdapter, EditText editText) {
        this.flag = flag;
        this.activity = mainActivity;
        this.popup = listPopupWindow;
        this.adapter = arrayAdapter;
        this.input = editText;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // While flag.element is true the edit was made by code, so no lookup starts and the request id
        // is not bumped.
        if (this.flag.element) {
            return;
        }
        // A null Editable is treated as empty text and becomes a query of length 0.
        String text = editable != null ? editable.toString() : null;
        String query = kotlin.text.StringsKt.trim((CharSequence) text == null ? "" : text).toString();
        MainActivity mainActivity = this.activity;
        int i = mainActivity.suggestionRequest + 1;
        mainActivity.suggestionRequest = i;
        // Passing null removes every callback and message on mainHandler, not only suggestion
        // tasks.
        mainActivity.mainHandler.removeCallbacksAndMessages(null);
        // Queries shorter than 2 characters close the popup. The id was already bumped, so a task
        // still running with an older id does nothing.
        if (query.length() < 2) {
            this.popup.dismiss();
            return;
        }
        mainActivity.mainHandler.postDelayed(new SuggestTask(this.activity, query, i, this.adapter, this.input, this.popup), 120L);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
