/*
 * Applies a sort choice from a popup menu to the main screen. The item id looks up an entry in
 * MainActivity.sortOptions that holds a sort key and a descending flag.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ixvalia.app.MainActivity;

public final class MenuSelectListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MenuSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        w.f_2 option = (w.f_2) MainActivity.sortOptions.get(item.getItemId());
        String key = (String) option.b;
        boolean descending = (Boolean) option.c;
        MainActivity activity = this.activity;
        // Choosing the key already in use changes nothing, not even the direction. A new key
        // updates the labels, and it reruns the search only when an earlier request exists.
        if (!g0.d_2.a(key, activity.sortKey)) {
            activity.sortKey = key;
            activity.sortDescending = descending;
            activity.updateSortLabels();
            if (activity.requestBytes != null) activity.startSearch();
        }
        // Always reports the click as handled.
        return true;
    }
}
