/*
 * Holds an int key, a string value and a display label; the constructor order is key, value,
 * label.
 */
package app.ui;

public final class SpinnerOption {
    public final String value;
    public final int key;
    public final String label;

    public SpinnerOption(int i, String str, String str2) {
        this.value = str;
        this.key = i;
        this.label = str2;
    }
}
