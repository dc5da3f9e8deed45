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
        kotlin.Triple option = (kotlin.Triple) MainActivity.sortOptions.get(item.getItemId());
        String key = (String) option.getSecond();
        boolean descending = (Boolean) option.getThird();
        MainActivity activity = this.activity;
        // Choosing the key already in use changes nothing, not even the direction. A new key
        // updates the labels, and it reruns the search only when an earlier request exists.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(key, activity.sortKey)) {
            activity.sortKey = key;
            activity.sortDescending = descending;
            activity.updateSortLabels();
            if (activity.requestBytes != null) activity.startSearch();
        }
        // Always reports the click as handled.
        return true;
    }
}
