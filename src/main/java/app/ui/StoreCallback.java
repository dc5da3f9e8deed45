/*
 * An action that does nothing and returns Unit.INSTANCE.
 */
package app.ui;

import kotlin.Unit;
import function.Action;

public final class StoreCallback implements Action {
    @Override
    public final Object run() {
        return Unit.INSTANCE;
    }
}
