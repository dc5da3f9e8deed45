/*
 * Runs one of five dialog actions, picked by kind, on the single target object. Kind 0 opens the
 * system screen where the user allows this package to install apps. Kind 1 sends Core a one-byte
 * request, 15. On success it refreshes the cart and opens TripsActivity; otherwise it shows the
 * error in the status view. Kinds 2 and 5 and above both run a UiTask. Kind 3 calls invoke() on the
 * Function0 stored as the second of the chosen option's Pair. Kind 4 (Cancel in the maps dialog)
 * asks SettingsActivity to show its maps line with an empty suffix.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixvalia.app.CartActivity;
import com.ixvalia.app.Core;
import com.ixvalia.app.SettingsActivity;
import com.ixvalia.app.TripsActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * Unlike ActionClickListener, the kind comes first here.
     */
    public DialogActionListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) this.target;
                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + activity.getPackageName())));
                return;
            }
            case 1: {
                CartActivity activity = (CartActivity) this.target;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                // Nothing follows the command byte, so the request Core receives is exactly one
                // byte long.
                stream.write(15);
                Object result = AppHelpers.parseResponse(Core.profile(stream.toByteArray()));
                Throwable error = (result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null);
                if (error == null) {
                    ByteReader reader = (ByteReader) result;
                    activity.refreshCart();
                    activity.startActivity(new Intent(activity, TripsActivity.class));
                } else {
                    TextView status = activity.statusView;
                    if (status == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText(error.getMessage());
                }
                return;
            }
            case 2:
                ((UiTask) this.target).invoke();
                return;
            case 3: {
                ArrayList options = (ArrayList) this.target;
                ((kotlin.jvm.functions.Function0) ((kotlin.Pair) options.get(i)).getSecond()).invoke();
                return;
            }
            case 4:
                ((SettingsActivity) this.target).showMaps("");
                return;
            default:
                ((UiTask) this.target).invoke();
                return;
        }
    }
}
