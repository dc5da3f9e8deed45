/*
 * Adapts a stored f0.a_2 action to a click listener that calls its a() on every click.
 */
package app.ui;

import android.view.View;

public final class ClickAction implements View.OnClickListener  {
    public final f0.a_2 action;

    public ClickAction(f0.a_2 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.a();
    }
}
