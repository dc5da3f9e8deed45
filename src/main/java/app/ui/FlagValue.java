/*
 * The value of a yes/no filter that is switched on, such as "openNow": being in the filter map is
 * all it says, so one shared instance serves every such filter. A filter that is off is removed
 * from the map instead.
 */
package app.ui;

public final class FlagValue extends Value {
    public static final FlagValue INSTANCE = new FlagValue();

    private FlagValue() {
    }
}
