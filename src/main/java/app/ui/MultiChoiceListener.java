/*
 * Records checkbox toggles from a multi-choice dialog into a boolean array supplied by the caller.
 * Every kind stores the new state at the clicked index, so the caller reads its own array to learn
 * the choices.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvalia.app.MainActivity;

import java.util.List;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
   public final int kind;
   public final boolean[] checked;

   public MultiChoiceListener(boolean[] checked, int kind) {
      this.kind = kind;
      this.checked = checked;
   }

   public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
      switch (this.kind) {
         case 0:
            List dealKinds = MainActivity.dealKinds;
            this.checked[which] = isChecked;
            break;
         case 1:
            dealKinds = MainActivity.dealKinds;
            this.checked[which] = isChecked;
            break;
         default:
            this.checked[which] = isChecked;
      }

   }
}
