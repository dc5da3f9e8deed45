/*
 * A click deletes the saved key set from the hidden-prices preferences file and rewrites the
 * button text with a count of 0, since the set is now gone.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.ixvalia.app.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;

/** Forgets every price the user hid and resets the button's label. */
public final class HiddenPricesResetListener implements View.OnClickListener {
    public final Button btn;
    public final SettingsActivity activity;

    public HiddenPricesResetListener(SettingsActivity settingsActivity, Button button) {
        this.activity = settingsActivity;
        this.btn = button;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingsActivity, "context");
        // Mode 0 is MODE_PRIVATE. apply() writes in the background, so the label can change before
        // the removal reaches storage.
        settingsActivity.getSharedPreferences("hidden-prices", 0).edit().remove("keys").apply();
        this.btn.setText("Show the prices I hid again (0)");
    }
}
