/*
 * Closes the popup when its view loses focus; gaining focus leaves the popup as it is.
 */
package app.ui;

import android.view.View;
import android.widget.ListPopupWindow;

public final class FocusDismissListener implements View.OnFocusChangeListener {
    public final ListPopupWindow popup;

    public FocusDismissListener(ListPopupWindow listPopupWindow) {
        this.popup = listPopupWindow;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            this.popup.dismiss();
        }
    }
}
