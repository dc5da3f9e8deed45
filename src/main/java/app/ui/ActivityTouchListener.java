/*
 * Forwards each touch on a view to MainActivity.handleMapTouch with the stored activity. Its
 * boolean result tells Android whether the event was consumed.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ixvalia.app.MainActivity;

public final class ActivityTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public ActivityTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return MainActivity.handleMapTouch(this.activity, motionEvent);
    }
}
