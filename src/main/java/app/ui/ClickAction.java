/*
 * Adapts a stored Function0 action to a click listener that calls its invoke() on every click.
 */
package app.ui;

import android.view.View;

public final class ClickAction implements View.OnClickListener  {
    public final kotlin.jvm.functions.Function0 action;

    public ClickAction(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
