/*
 * Runs one of twelve dialog actions, picked by kind, with target and extra holding the objects
 * that action needs. Several actions build a short request for Core. Each request is one leading
 * byte, followed by a little-endian 4-byte int and, for kind 8, the name's bytes. The reply is
 * either parsed by AppHelpers or handed to an activity method. A Throwable that Result.exceptionOrNull returns
 * for a result is shown as text in a view. Anything thrown inside onClick, checked exceptions
 * included, leaves through rethrowUnchecked as the same object.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.ixvalia.app.CartActivity;
import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;
import com.ixvalia.app.ProductActivity;
import com.ixvalia.app.SavedActivity;
import com.ixvalia.app.SettingsActivity;
import com.ixvalia.app.TrackersActivity;
import com.ixvalia.app.TripsActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 10 each have their own case. Every other value, negatives included, falls to the
     * trip branch at the end.
     */
    public final int kind;
    /**
     * What target and extra must hold depends on kind. A wrong pairing only shows up on click, as
     * a ClassCastException from the casts in onClick.
     */
    public final Object target;
    public final Object extra;

    /**
     * Arguments come in the order target, extra, kind. Kind 7 relies on this when it builds its
     * kind 8 listener with the name as target and the activity as extra.
     */
    public ActionClickListener(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (this.kind) {
                case 0:
                    AppHelpers.downloadUpdate((Activity) this.target, (DownloadLink) this.extra);
                    return;
                case 1: {
                    SharedPreferences preferences = (SharedPreferences) this.target;
                    // The stored value is a deadline, not a delay: the current time plus 86400000
                    // ms, which is 24 hours.
                    DownloadLink link = (DownloadLink) this.extra;
                    // Postpone the update prompt for one day
                    preferences.edit().putLong("later-" + link.sequence, System.currentTimeMillis() + 86400000L).apply();
                    return;
                }
                case 2: {
                    CartActivity activity = (CartActivity) this.target;
                    List links = (List) this.extra;
                    // which is the tapped row and is used directly as the list index, so the URL
                    // strings must be in the same order as the dialog rows.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) links.get(which))));
                    return;
                }
                case 3: {
                    MainActivity activity = (MainActivity) this.target;
                    List places = (List) this.extra;
                    // As in kind 2, the list order must match the rows shown, since which indexes
                    // it directly.
                    activity.selectPlace((PlaceInfo) places.get(which));
                    return;
                }
                case 4: {
                    MainActivity activity = (MainActivity) this.target;
                    UiTask task = (UiTask) this.extra;
                    // The "21" flag in the "age" preferences is written before task.run, so it is
                    // stored even if the task throws.
                    activity.getSharedPreferences("age", 0).edit().putBoolean("21", true).apply();
                    task.invoke();
                    return;
                }
                case 5: {
                    ProductActivity activity = (ProductActivity) this.target;
                    activity.showAddResult((PriceOffer) this.extra);
                    return;
                }
                case 6: {
                    int id = ((Message) this.target).code;
                    SavedActivity activity = (SavedActivity) this.extra;
                    // Row 0 fetches the message's saved request and reopens it in MainActivity.
                    // Any other row sends leading byte 10 and passes the raw Core reply to
                    // showSavedSearches.
                    if (which == 0) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                        // The request is 5 bytes: 11, then the id in little-endian order. For id
                        // 258 that is 11, 2, 1, 0, 0.
                        stream.write(11);
                        ((Buffer) buffer).clear();
                        // clear leaves the position at 0, so putInt fills array bytes 0 to 3,
                        // which are the only bytes the next write copies.
                        buffer.putInt(id);
                        stream.write(buffer.array(), 0, 4);
                        Object result = AppHelpers.parseResponse(Core.profile(stream.toByteArray()));
                        // Parsing happens only when result is not a Result.Failure. The reply holds a
                        // 4-byte length, then that many bytes, which are read one at a time into
                        // request.
                        if (!(result instanceof kotlin.Result.Failure)) {
                            ByteReader reader = (ByteReader) result;
                            int length = reader.buffer.getInt();
                            byte[] request = new byte[length];
                            for (int index = 0; index < length; index++) {
                                request[index] = (byte) reader.readByte();
                            }
                            // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so a running
                            // MainActivity is brought forward and receives the bytes under
                            // "request".
                            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(131072)
                                    .putExtra("request", request));
                        }
                        // This check is separate from the one above, so the status text is set
                        // whenever Result.exceptionOrNull returns a Throwable for the result.
                        Throwable error = (result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null);
                        if (error != null) {
                            TextView status = activity.status;
                            if (status == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                            status.setText(error.getMessage());
                        }
                    } else {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                        stream.write(10);
                        ((Buffer) buffer).clear();
                        buffer.putInt(id);
                        stream.write(buffer.array(), 0, 4);
                        activity.showDetails(Core.profile(stream.toByteArray()));
                    }
                    return;
                }
                case 7: {
                    // Kind 7 swaps the usual roles: target is the list of names and extra is the
                    // activity.
                    ArrayList names = (ArrayList) this.target;
                    SettingsActivity activity = (SettingsActivity) this.extra;
                    String name = (String) names.get(which);
                    // Removal needs a second confirmation. Remove gets a kind 8 listener carrying
                    // the chosen name, while Cancel has no listener and only closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setMessage("Remove " + name + " from this phone? Add a state brings it back.")
                            .setPositiveButton("Remove", new ActionClickListener(name, activity, 8))
                            .setNegativeButton("Cancel", null)
                            .show();
                    return;
                }
                case 8: {
                    String name = (String) this.target;
                    SettingsActivity activity = (SettingsActivity) this.extra;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                    // The request is 27, then the byte count as a little-endian int, then the
                    // bytes themselves. A name that encodes to 5 bytes starts 27, 5, 0, 0, 0.
                    stream.write(27);
                    byte[] bytes = name.getBytes(kotlin.text.Charsets.UTF_8);
                    ((Buffer) buffer).clear();
                    buffer.putInt(bytes.length);
                    stream.write(buffer.array(), 0, 4);
                    stream.write(bytes);
                    Serializable result = AppHelpers.parseStateMaps(Core.profile(stream.toByteArray()));
                    // The error display and the success path below are checked independently. A
                    // non-Result.Failure result refreshes the states and maps lines with showStates("") and
                    // showMaps("") and reports "<name> removed.".
                    Throwable error = (result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null);
                    if (error != null) {
                        TextView updateText = activity.updateText;
                        if (updateText == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateText");
                            throw null;
                        }
                        updateText.setText(error.getMessage());
                    }
                    if (!(result instanceof kotlin.Result.Failure)) {
                        Iterable maps = (List) result;
                        ArrayList remaining = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(maps, 10));
                        for (StateMap map : (Iterable<StateMap>) maps) {
                            remaining.add(map.name);
                        }
                        activity.showStates("");
                        activity.showMaps("");
                        TextView updateText = activity.updateText;
                        if (updateText == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateText");
                            throw null;
                        }
                        updateText.setText(name.concat(" removed."));
                    }
                    return;
                }
                case 9: {
                    CountTrackerAction action = (CountTrackerAction) this.target;
                    // The entry comes from CollectionsKt.getOrNull, given the extra list and which. When it is
                    // null, choose receives 0 instead of an id.
                    TrackerEntry entry = (TrackerEntry) kotlin.collections.CollectionsKt.getOrNull((ArrayList) this.extra, which);
                    action.invoke(entry != null ? entry.id : 0);
                    return;
                }
                case 10: {
                    TrackersActivity activity = (TrackersActivity) this.target;
                    TrackerEntry entry = (TrackerEntry) this.extra;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                    // The request is byte 4 plus the tracker id, and it goes to Core.trackers
                    // rather than Core.profile.
                    stream.write(4);
                    ((Buffer) buffer).clear();
                    buffer.putInt(entry.id);
                    stream.write(buffer.array(), 0, 4);
                    activity.showTrackers(Core.trackers(stream.toByteArray()));
                    return;
                }
                default: {
                    // Every kind not matched above lands here, so target must be a TripsActivity
                    // and extra a TripRecord. The request is 26 followed by trip.id.
                    TripsActivity activity = (TripsActivity) this.target;
                    TripRecord trip = (TripRecord) this.extra;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                    stream.write(26);
                    ((Buffer) buffer).clear();
                    buffer.putInt(trip.id);
                    stream.write(buffer.array(), 0, 4);
                    activity.showTrips(Core.profile(stream.toByteArray()));
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Failures from the casts, Core or the activities propagate as the original throwable
            // and are not wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at run time and thrown leaves unchanged.
        // The method never returns; its RuntimeException return type only lets the caller write
        // throw in front of the call.
        throw (T) thrown;
    }
}
