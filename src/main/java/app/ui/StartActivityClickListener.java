/*
 * Opens the target activity on click, bringing an existing instance forward; when enabled is true,
 * clicks are ignored.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class StartActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final boolean enabled;
    public final Class target;

    public StartActivityClickListener(boolean z, Activity activity, Class cls) {
        this.enabled = z;
        this.activity = activity;
        this.target = cls;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.enabled) {
            return;
        }
        // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so a running instance of target is
        // reused instead of stacking a new one.
        this.activity.startActivity(new Intent(this.activity, (Class<?>) this.target).addFlags(131072));
    }
}
