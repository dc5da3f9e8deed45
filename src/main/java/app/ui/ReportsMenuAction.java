/*
 * Menu action whose a method runs one step chosen by kind. Kinds 0 and 1 call loadReports with
 * that same number, and any other kind starts TrackersActivity.
 */
package app.ui;

import android.content.Intent;

import com.ixvalia.app.ReportsActivity;
import com.ixvalia.app.TrackersActivity;

public final class ReportsMenuAction implements f0.a_2 {
    public final int kind;
    public final ReportsActivity activity;

    public ReportsMenuAction(ReportsActivity reportsActivity, int i) {
        this.kind = i;
        this.activity = reportsActivity;
    }

    @Override
    public final Object a() {
        int i = this.kind;
        w.h_2 unit = w.h_2.a;
        ReportsActivity reportsActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = ReportsActivity.ZERO;
                reportsActivity.loadReports(0);
                break;
            case 1:
                int i3 = ReportsActivity.ZERO;
                reportsActivity.loadReports(1);
                break;
            default:
                int i4 = ReportsActivity.ZERO;
                reportsActivity.startActivity(new Intent(reportsActivity, TrackersActivity.class));
                break;
        }
        // The same w.h_2.a value is returned for every kind, so the caller gets nothing back from
        // the step itself.
        return unit;
    }
}
