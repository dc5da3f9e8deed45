/*
 * One search filter the filter dialog can set: the key it is stored under in the activity's
 * filters, the dialog title, the kind of value, and where its choices come from (the options
 * gathered for optionsKey from the results, or else the fixed choices).
 */
package params;

import java.util.List;

import app.ui.ParamType;

public final class Keyed {
    public final String key;
    public final String title;
    public final ParamType type;
    public final String optionsKey;
    public final List choices;

    public Keyed(String key, String title, ParamType type, String optionsKey, List choices) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.optionsKey = optionsKey;
        this.choices = choices;
    }
}
