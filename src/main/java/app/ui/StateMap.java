/*
 * A state left on the phone after one is removed: its code and name.
 */
package app.ui;

public final class StateMap {
    public final String code;
    public final String name;

    public StateMap(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
