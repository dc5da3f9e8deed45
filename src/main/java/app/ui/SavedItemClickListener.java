/*
 * Handles taps on three saved-item lists of a SavedActivity, with kind selecting the list. Kind 0
 * opens a run-or-remove dialog for a saved search. Kind 1 asks Core.profile for the alerts at a
 * position and shows them. Any other kind opens StoreActivity for a favorite.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixvalia.app.Core;
import com.ixvalia.app.SavedActivity;
import com.ixvalia.app.StoreActivity;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class SavedItemClickListener implements AdapterView.OnItemClickListener {
   public final int kind;
   public final SavedActivity activity;

   public SavedItemClickListener(SavedActivity activity0, int kind) {
      this.kind = kind;
      this.activity = activity0;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      switch (this.kind) {
         case 0:
            SavedActivity activity = this.activity;
            // getOrNull makes an out-of-range position a no-op rather than an exception.
            Message message = (Message) CollectionsKt.getOrNull((List) activity.savedSearches, position);
            // The dialog title is the message text up to its first newline; ActionClickListener
            // kind 6 handles the two choices.
            if (message != null) {
               (new AlertDialog.Builder(activity)).setTitle(StringsKt.substringBefore(message.text, '\n', message.text)).setItems(new String[]{"Run it", "Remove it"}, new ActionClickListener(message, activity, 6)).show();
            }
            break;
         case 1:
            activity = this.activity;
            // Positions at or past alertCount are ignored.
            if (position < activity.alertCount) {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
               // The request is the byte 0x19 followed by the position as four little-endian
               // bytes; position 3 gives 19 03 00 00 00 in hex.
               stream.write(0x19);
               ((Buffer) buffer).clear();
               buffer.putInt(position);
               stream.write(buffer.array(), 0, 4);
               byte[] request = stream.toByteArray();
               Intrinsics.checkNotNullExpressionValue(request, "toByteArray(...)");
               byte[] reply = Core.profile(request);
               activity.showAlerts(reply);
            }
            break;
         default:
            activity = this.activity;
            RankedLabel favorite = (RankedLabel) CollectionsKt.getOrNull(activity.favorites, position);
            if (favorite != null) {
               // The favorite's rank is sent as the "store" extra.
               activity.startActivity((new Intent(activity, StoreActivity.class)).putExtra("store", favorite.rank));
            }
      }

   }
}
