/*
 * Adds a store to the favorites kept in private shared preferences, or removes it if it is already
 * there, then updates the button text. Entries are strings in a string set. When a store is added,
 * its current items are saved as a seen list so they serve as a starting point.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.ixvalia.app.StoreActivity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import labels.StoreLabels;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StoreFavoriteToggle implements View.OnClickListener {
    public final StoreActivity activity;
    public final int storeId;
    public final String name;
    public final Button button;

    public StoreFavoriteToggle(StoreActivity activity, int storeId, String name, Button button) {
        this.activity = activity;
        this.storeId = storeId;
        this.name = name;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        StoreActivity activity = this.activity;
        boolean removed = false;
        // Mode 0 is private mode.
        SharedPreferences favorites = activity.getSharedPreferences("favorites", 0);
        Set empty = EmptySet.INSTANCE;
        Set<String> stored = favorites.getStringSet("stores", empty);
        Set set = stored != null ? stored : empty;
        // The set returned by getStringSet must not be changed, so a copy is edited and written
        // back.
        LinkedHashSet stores = new LinkedHashSet<>(set);
        Iterator iterator = stores.iterator();
        int storeId = this.storeId;
        // Entries are stored as "id|name"
        while (iterator.hasNext()) {
            String entry = (String) iterator.next();
            // Matches on the id before the first '|'. For example, "42|Downtown" matches store 42,
            // and each matching entry is removed.
            if (StringsKt.substringBefore(entry, '|', entry).equals(String.valueOf(storeId))) {
                iterator.remove();
                removed = true;
            }
        }
        if (!removed) {
            stores.add(storeId + "|" + name);
        }
        // The seen key is removed on both add and remove. An added store gets a new seen list just
        // after.
        favorites.edit().putStringSet("stores", stores).remove("seen-" + storeId).apply();
        if (!removed) {
            // When no items come back, the store stays a favorite without a seen list.
            List items = AppHelpers.fetchStoreItems(storeId);
            if (items != null) {
                favorites.edit().putStringSet(StoreLabels.concat(storeId, "seen-"), CollectionsKt.toSet(items)).apply();
            }
        }
        // The text is rebuilt from the saved state, so it shows whether the store is now a
        // favorite.
        button.setText(StoreActivity.Companion.favoriteLabel(activity, storeId));
    }
}
