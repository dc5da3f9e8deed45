/*
 * Updates the settings screen with one piece of text. Kind 0 reports that the query found no
 * place, and SavePlaceTask posts this kind. Any other kind puts the text in the maps text view.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.SettingsActivity;

public final class ShowPlaceTask implements Runnable {
    public final int kind;
    public final SettingsActivity activity;
    public final String text;

    public ShowPlaceTask(SettingsActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String text = this.text;
        SettingsActivity activity = this.activity;
        switch (kind) {
            case 0:
                int companion = SettingsActivity.Companion;
                activity.showHome("\nNo place found for " + text);
                return;
            default:
                TextView mapsText = activity.mapsText;
                // mapsText is null until the activity creates it, and then this run ends in a
                // throw.
                if (mapsText != null) {
                    mapsText.setText(text);
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mapsText");
                    throw null;
                }
        }
    }
}
