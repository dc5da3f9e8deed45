/*
 * Refreshes the settings screen from results. Kind 0 puts text into the update line, kind 1
 * redraws the state list and server details after a cloud result, and any other kind redraws the
 * navigation-app choice.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Callback that refreshes parts of the settings screen; {@code kind} picks which part. */
public final class SettingsUpdateHandler implements Function1 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsUpdateHandler(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        Unit done = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (kind) {
            case 0: {
                String text = (String) value;
                // The value must be non-null, and updateText must already be set, otherwise
                // UninitializedPropertyAccessException is raised.
                Intrinsics.checkNotNullParameter(text, "it");
                TextView textView = settingsActivity.updateText;
                if (textView != null) {
                    textView.setText(text);
                    return done;
                }
                Intrinsics.throwUninitializedPropertyAccessException("updateText");
                throw null;
            }
            case 1: {
                Status cloudResult = (Status) value;
                Intrinsics.checkNotNullParameter(cloudResult, "it");
                // The state list is redrawn with an empty message first. fetchProfile runs on
                // whichever thread calls this callback.
                settingsActivity.showStates("");
                settingsActivity.showServerInfo(AppHelpers.fetchProfile());
                return done;
            }
            default: {
                MapApp mapApp = (MapApp) value;
                // The MapApp is only null-checked and is not passed on.
                Intrinsics.checkNotNullParameter(mapApp, "it");
                settingsActivity.showNavApp();
                return done;
            }
        }
    }
}
