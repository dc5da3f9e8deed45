/*
 * Holds a trip's id, text and two lists; ActionClickListener's default branch sends the id after
 * leading byte 26.
 */
package app.ui;

import java.util.ArrayList;

public final class TripRecord {
    public final int id;
    public final String text;
    public final ArrayList tags;
    public final ArrayList alerts;

    public TripRecord(int id, String text, ArrayList tags, ArrayList alerts) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.id = id;
        this.text = text;
        this.tags = tags;
        this.alerts = alerts;
    }
}
