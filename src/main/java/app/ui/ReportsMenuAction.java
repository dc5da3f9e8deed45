/*
 * Menu action whose invoke method runs one step chosen by kind. Kinds 0 and 1 call loadReports with
 * that same number, and any other kind starts TrackersActivity.
 */
package app.ui;

import android.content.Intent;

import com.ixvalia.app.ReportsActivity;
import com.ixvalia.app.TrackersActivity;

public final class ReportsMenuAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final ReportsActivity activity;

    public ReportsMenuAction(ReportsActivity reportsActivity, int i) {
        this.kind = i;
        this.activity = reportsActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        ReportsActivity reportsActivity = this.activity;
        switch (i) {
            case 0:
                reportsActivity.loadReports(0);
                break;
            case 1:
                reportsActivity.loadReports(1);
                break;
            default:
                reportsActivity.startActivity(new Intent(reportsActivity, TrackersActivity.class));
                break;
        }
        // The same kotlin.Unit.INSTANCE value is returned for every kind, so the caller gets nothing back from
        // the step itself.
        return unit;
    }
}
