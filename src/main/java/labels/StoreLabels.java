/*
 * Store labels made of a fixed text followed by a store number: the "seen-" preference key of a
 * favorite store (see StoreFavoriteToggle) and the " at store " part of a discount line (see
 * TextFormatter). For example, concat(42, "seen-") gives "seen-42".
 */
package labels;

public final class StoreLabels {
    private StoreLabels() {
    }

    /** Returns the prefix with the number appended in decimal. */
    public static String concat(int number, String prefix) {
        return prefix + number;
    }
}
