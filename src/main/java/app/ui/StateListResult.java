/*
 * Wraps a list of states as an AppHelpers result value.
 */
package app.ui;

import java.util.List;

public final class StateListResult extends AppHelpers {
    public final List states;

    public StateListResult(List list) {
        this.states = list;
    }
}
