/*
 * Turns a digest reply into text and shows it in a dialog titled daily or weekly.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.TextView;

import com.ixvalia.app.SavedActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class DigestDisplayTask implements Runnable {
    public final Object result;
    public final SavedActivity activity;
    public final boolean weekly;

    public DigestDisplayTask(Object obj, SavedActivity savedActivity, boolean z) {
        this.result = obj;
        this.activity = savedActivity;
        this.weekly = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result = this.result;
        Throwable error = (result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null);
        String text;
        if (error == null) {
            // The reply starts with a section count. Each section then holds a title string, a
            // deal count and that many strings, and a note count and that many strings. Both lists
            // must be read in that order even though notes are printed first.
            ByteReader reader = (ByteReader) result;
            StringBuilder builder = new StringBuilder();
            ByteBuffer buffer = reader.buffer;
            int count = buffer.getInt();
            for (int index = 0; index < count; index++) {
                builder.append(reader.readString());
                builder.append('\n');
                int dealCount = buffer.getInt();
                ArrayList deals = new ArrayList<>(dealCount);
                for (int d = 0; d < dealCount; d++) {
                    deals.add(reader.readString());
                }
                int noteCount = buffer.getInt();
                ArrayList notes = new ArrayList<>(noteCount);
                for (int n = 0; n < noteCount; n++) {
                    notes.add(reader.readString());
                }
                for (int n = 0; n < notes.size(); n++) {
                    String note = (String) notes.get(n);
                    builder.append("\u2022 ");
                    builder.append(note);
                    builder.append('\n');
                }
                // For a section titled "A" with one deal "x" and no notes, the output is "A\nBest
                // deals now:\n  - x\n\n". With neither deals nor notes, the output is "A\nNothing
                // new.\n\n".
                if (!deals.isEmpty()) {
                    builder.append("Best deals now:\n");
                }
                for (int d = 0; d < deals.size(); d++) {
                    String deal = (String) deals.get(d);
                    builder.append("  - ");
                    builder.append(deal);
                    builder.append('\n');
                }
                if (deals.isEmpty() && notes.isEmpty()) {
                    builder.append("Nothing new.\n");
                }
                builder.append('\n');
            }
            text = builder.toString();
            // A count of 0 gives an empty builder. When StringsKt.isBlank returns true for the text,
            // "Nothing saved yet." is shown instead.
            if (kotlin.text.StringsKt.isBlank(text)) {
                text = "Nothing saved yet.";
            }
        } else {
            text = error.getMessage();
            // A Throwable without a message gives an empty dialog body rather than a null one.
            if (text == null) {
                text = "";
            }
        }
        SavedActivity activity = this.activity;
        TextView status = activity.status;
        if (status == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
        // The progress text is cleared before the dialog appears. Because this step touches views
        // and builds a dialog, it needs Android's UI thread.
        status.setText("");
        new AlertDialog.Builder(activity).setTitle(this.weekly ? "potHole weekly digest" : "potHole daily digest").setMessage(text)
                .setPositiveButton("Close", null).show();
    }
}
