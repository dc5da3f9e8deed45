/*
 * Routes one checked-change event to one of three actions chosen by the kind given at
 * construction, casting target to whatever type that kind expects. Kind 0 passes the new state to
 * a Function1 callback. Kind 1 copies it into the main activity's on-sale check box and then resets
 * the filters button text from buildFiltersLabel. Any other kind saves the state in shared
 * preferences.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.SettingsActivity;

import java.util.List;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) obj;
                List list = MainActivity.dealKinds;
                callback.invoke(z);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) obj;
                List list2 = MainActivity.dealKinds;
                CompoundButton compoundButton2 = mainActivity.onSaleCheckBox;
                compoundButton2.setChecked(z);
                TextView textView = mainActivity.filtersButton;
                textView.setText(mainActivity.buildFiltersLabel());
                return;
            // Every kind other than 0 and 1 lands here, so target must then be a SettingsActivity
            // or the cast throws a ClassCastException.
            default:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                settingsActivity.getSharedPreferences("morning", 0).edit().putBoolean("on", z).apply();
                return;
        }
    }
}
