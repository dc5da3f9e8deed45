/*
 * Opens the action menu for a deal row in MainActivity. On kind 0 it first bumps the sponsor count
 * for a store already in SponsorCounts.visited. It then builds label-and-callable pairs: six fixed
 * actions plus optional brand and compare actions. The dialog shows the labels, and
 * DialogActionListener receives the same list, so a clicked index maps straight to its callable.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.ixvalia.app.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import support.Strings;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class StoreMenuClickListener implements View.OnClickListener {
   public final int kind;
   public final OfferRow item;
   public final MainActivity activity;

   public StoreMenuClickListener(int kind, MainActivity activity0, OfferRow item) {
      this.kind = kind;
      this.item = item;
      this.activity = activity0;
   }

   public final void onClick(View view) {
      int kind = this.kind;
      OfferRow item = this.item;
      MainActivity activity = this.activity;
      List dealKinds = MainActivity.dealKinds;
      if (kind == 0) {
         Set visited = SponsorCounts.visited;
         // Stores not in the visited set are left untouched.
         if (SponsorCounts.visited.contains(item.storeId)) {
            SponsorCounts.bumpCount(activity, item.storeId, true);
         }
      }

      Pair[] actions = new Pair[]{new Pair("Product page", new MainActionCallable(0, activity, item)), new Pair("Store page: ".concat(item.store), new MainActionCallable(1, activity, item)), new Pair("Add to trip", new MainActionCallable(2, activity, item)), new Pair("Navigate to ".concat(item.store), new MainActionCallable(3, activity, item)), new Pair("Share this deal", new MainActionCallable(4, activity, item)), new Pair("This price is wrong: hide it", new MainActionCallable(5, activity, item))};
      ArrayList actionList = CollectionsKt.arrayListOf(actions);
      // An empty brand skips the statewide brand action, so the menu has six or seven entries
      // before the compare check.
      if (item.brand.length() > 0) {
         actionList.add(new Pair(Strings.concat("Every ", item.brand, " price in the state"), new MainActionCallable(6, activity, item)));
      }

      // Comparison needs at least two store results; with a brand and two results the menu holds
      // eight entries.
      if (((List) activity.storeResults).size() > 1) {
         actionList.add(new Pair(Strings.concat("Compare ", item.store, " with another store"), new MainActionCallable(7, activity, item)));
      }

      AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setTitle(item.name);
      // Labels are copied in list order, which keeps each dialog index aligned with its pair in
      // actionList.
      Collection labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(actionList, 10));
      Iterator iterator = actionList.iterator();

      while(iterator.hasNext()) {
         labels.add((String)((Pair)iterator.next()).getFirst());
      }

      builder.setItems((CharSequence[])labels.toArray(new String[0]), new DialogActionListener(3, actionList)).show();
   }
}
