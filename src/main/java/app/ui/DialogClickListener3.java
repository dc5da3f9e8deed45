/*
 * Handles a dialog button press in one of two ways fixed by the constructor. One shows a state
 * picker. The other serializes the search form into a tagged byte message, sends it through
 * Core.profile and writes the outcome into the activity's status text. The six fields are shared
 * slots whose meaning depends on mode, so onClick casts them back per mode.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;

import java.io.Serializable;
import java.util.List;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback context;
    public final List items;
    public final Serializable data;
    public final Object choice;
    public final Object holder;

    public DialogClickListener3(EditText text, byte[] filters, List kinds, Spinner spin, MainActivity main) {
        this.mode = 0;
        this.context = text;
        this.data = filters;
        this.items = kinds;
        this.choice = spin;
        this.holder = main;
    }

    public DialogClickListener3(Activity activity, List codes, String picked, kotlin.jvm.functions.Function1 onPick, kotlin.jvm.functions.Function1 onCleared) {
        this.mode = 1;
        this.context = activity;
        this.items = codes;
        this.data = picked;
        this.choice = onPick;
        this.holder = onCleared;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        int mode = this.mode;
        Object holder = this.holder;
        Object choice = this.choice;
        Serializable data = this.data;
        List items = this.items;
        KeyEvent.Callback context = this.context;
        switch (mode) {
            case 1:
                AppHelpers.showStatePicker((Activity) context, items, (String) data, (kotlin.jvm.functions.Function1) choice, (kotlin.jvm.functions.Function1) holder);
                return;
            default:
                EditText text = (EditText) context;
                byte[] filters = (byte[]) data;
                Spinner spin = (Spinner) choice;
                MainActivity main = (MainActivity) holder;
                List kinds = MainActivity.dealKinds;
                // The write order fixes the message layout, so reordering these calls changes what
                // the receiver decodes. Each filter byte is written unsigned: a slot of -1 goes
                // out as 255, so filters {3, -1} give a count of 2, then 3 and 255.
                ByteWriter body = new ByteWriter();
                // Leading tag 8, then the name, the filter bytes, the selected entry's second value and 10.0.
                body.bytes.write(8);
                String want = text.getText().toString();
                body.writeString(kotlin.text.StringsKt.isBlank(want) ? "Search" : want);
                body.writeInt(filters.length);
                for (byte slot : filters) body.writeByte(slot & 0xFF);
                // The spinner must have a selection: with none, getSelectedItemPosition returns -1
                // and the list lookup throws.
                body.writeString((String) ((kotlin.Pair) items.get(spin.getSelectedItemPosition())).getSecond());
                body.writeDouble(10.0);
                TextView status = main.status;
                Object outcome = AppHelpers.unwrapReply(Core.profile(body.toByteArray()));
                // A null from Result.exceptionOrNull is shown as Saved; any Throwable it returns has its message
                // shown instead, and that message may itself be null.
                Throwable failure = (outcome instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) outcome).exception : null);
                status.setText(failure == null ? "Saved" : failure.getMessage());
                return;
        }
    }
}
