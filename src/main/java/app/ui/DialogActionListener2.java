/*
 * Handles clicks in dialogs of the main, settings and trips screens: kind, fixed at construction,
 * picks one branch of onClick, and the three Object fields carry that branch's inputs, cast back
 * to the types it expects. The two constructors fill the fields in different orders, so the
 * constructor used decides what each branch finds in target and data. Kind 7's tag item opens a
 * nested dialog whose Save button builds a kind 8 instance, which the default branch handles.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;
import com.ixvalia.app.SettingsActivity;
import com.ixvalia.app.TripsActivity;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/** Dialog click handler; {@code kind} selects which action runs. */
public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * Third argument in both constructors; each branch casts it, for example to an OfferRow in
     * case 0 or to a boolean array in cases 2 and 6.
     */
    public final Object extra;
    public final Object target;
    public final Object data;

    /**
     * Values 0 to 7 have cases; any other value, such as 8, runs the default receipt-total branch.
     */
    public final int kind;

    public DialogActionListener2(Activity activity, Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = activity;
        this.data = obj;
        this.extra = obj2;
    }

    /**
     * Stores its arguments as data, target, extra; an Activity-typed first argument would pick the
     * other constructor, which is why the kind 8 call casts each argument to Object.
     */
    public DialogActionListener2(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.data = obj;
        this.target = obj2;
        this.extra = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        int i3 = 0;
        Object obj = this.extra;
        Object obj2 = this.target;
        Object obj3 = this.data;
        switch (i2) {
            // data is the store list whose names are the dialog items, so i indexes it directly.
            case 0:
                List list = (List) obj3;
                MainActivity mainActivity = (MainActivity) obj2;
                OfferRow z = (OfferRow) obj;
                List list2 = MainActivity.dealKinds;
                StorePoint n = (StorePoint) list.get(i);
                TextView status = mainActivity.statusView;
                // A null status view ends the branch with an exception before anything is queued.
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText("Comparing " + z.store + " and " + n.name + "…");
                mainActivity.executor.execute(new ActionRunnable(z, n, mainActivity, 2));
                return;
            case 1:
                EditText editText = (EditText) obj3;
                MainActivity mainActivity2 = (MainActivity) obj2;
                UiTask hVar = (UiTask) obj;
                List list3 = MainActivity.dealKinds;
                String strA = kotlin.text.StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                // matches needs the whole text to be exactly five digits: "02139" passes, while
                // "2139" or "02139-1234" gets the status message instead.
                Pattern patternCompile = Pattern.compile("\\d{5}");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strA, "input");
                if (patternCompile.matcher(strA).matches()) {
                    mainActivity2.executor.execute(new ActionRunnable(strA, mainActivity2, hVar, 3));
                    return;
                }
                TextView status2 = mainActivity2.statusView;
                if (status2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status2.setText("A ZIP code is 5 digits: set it in Settings.");
                // On rejection the UiTask runs here; on the valid path it is only handed to the
                // runnable.
                hVar.invoke();
                return;
            case 2:
                MainActivity mainActivity3 = (MainActivity) obj2;
                Iterable iterable = (List) obj3;
                boolean[] zArr = (boolean[]) obj;
                List list4 = MainActivity.dealKinds;
                ArrayList arrayList = new ArrayList();
                int iOffer = 0;
                // Keeps each element whose flag at the same index is set; options [A, B, C] with
                // flags [true, false, true] keep A and C.
                for (Object obj4 : iterable) {
                    int offer = iOffer + 1;
                    // The index can only be negative after the counter overflows, and that case
                    // ends in an exception.
                    if (iOffer < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    if (zArr[iOffer]) {
                        arrayList.add(obj4);
                    }
                    iOffer = offer;
                }
                ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                int size = arrayList.size();
                while (i3 < size) {
                    Object obj5 = arrayList.get(i3);
                    i3++;
                    arrayList2.add(((SpinnerOption) obj5).value);
                }
                mainActivity3.setSelectedTypes(arrayList2, true);
                return;
            case 3:
                EditText editText2 = (EditText) obj3;
                MainActivity mainActivity4 = (MainActivity) obj2;
                params.Keyed ref = (params.Keyed) obj;
                List list5 = MainActivity.dealKinds;
                // When no number is read from the text, the filter named by ref.key is removed
                // rather than left at an old value.
                Double dParseDoubleOrNull = kotlin.text.StringsKt.toDoubleOrNull(editText2.getText().toString());
                if (dParseDoubleOrNull == null) {
                    mainActivity4.filters.remove((String) ref.key);
                } else {
                    mainActivity4.filters.put((String) ref.key, new DoubleValue(dParseDoubleOrNull));
                }
                mainActivity4.updateFiltersLabel();
                return;
            case 4:
                MainActivity mainActivity5 = (MainActivity) obj2;
                LinkedHashMap linkedHashMap = mainActivity5.filters;
                String str = (String) ((params.Keyed) obj3).key;
                ArrayList arrayList3 = (ArrayList) obj;
                // Index 0 clears the filter; any other index stores the string at that index of
                // the extra list, which must line up with the dialog's items.
                if (i == 0) {
                    linkedHashMap.remove(str);
                } else {
                    linkedHashMap.put(str, new StringValue((String) arrayList3.get(i)));
                }
                mainActivity5.updateFiltersLabel();
                dialogInterface.dismiss();
                return;
            case 5:
                Activity activity = (Activity) obj3;
                MapApp[] mapAppArr = (MapApp[]) obj2;
                kotlin.jvm.functions.Function1 listener = (kotlin.jvm.functions.Function1) obj;
                // The chosen app's scheme is saved under "app" in the "nav" preferences before the
                // dialog closes and the listener receives the same MapApp.
                activity.getSharedPreferences("nav", 0).edit().putString("app", mapAppArr[i].scheme).apply();
                dialogInterface.dismiss();
                listener.invoke(mapAppArr[i]);
                return;
            case 6:
                SettingsActivity settingsActivity = (SettingsActivity) obj2;
                Iterable iterable2 = (List) obj3;
                boolean[] zArr2 = (boolean[]) obj;
                ArrayList arrayList4 = new ArrayList();
                for (Object obj6 : iterable2) {
                    int offer2 = i3 + 1;
                    if (i3 < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    if (zArr2[i3]) {
                        arrayList4.add(obj6);
                    }
                    i3 = offer2;
                }
                // With nothing checked, showMaps gets an empty string and nothing is downloaded;
                // otherwise the checked items go to a MapDownloader on the shared ViewHelpers
                // executor.
                if (arrayList4.isEmpty()) {
                    settingsActivity.showMaps("");
                    return;
                } else {
                    ViewHelpers.executor.execute(new MapDownloader(arrayList4, settingsActivity));
                    return;
                }
            case 7:
                TripRecord trip = (TripRecord) obj3;
                TripsActivity tripsActivity = (TripsActivity) obj2;
                ArrayList arrayList5 = (ArrayList) obj;
                ArrayList arrayList6 = trip.tags;
                // Items run as tags, then the photo action at index tags.size(), then alerts, with
                // the extra list's last index removing the trip; with 2 tags and a 7-item list, i
                // = 0 or 1 edits a tag, i = 2 takes a photo, i = 3 to 5 open alerts 0 to 2, and i
                // = 6 asks to remove.
                if (i < arrayList6.size()) {
                    TitledItem titledItem = (TitledItem) arrayList6.get(i);
                    EditText editText3 = new EditText(tripsActivity);
                    editText3.setInputType(8194);
                    editText3.setHint("Receipt total");
                    // The default branch then finds the activity in data, the tag in target and
                    // this field in extra.
                    new AlertDialog.Builder(tripsActivity).setTitle(kotlin.text.StringsKt.substringBefore(titledItem.title, ':', titledItem.title)).setView(editText3).setPositiveButton("Save", new DialogActionListener2((Object) tripsActivity, (Object) titledItem, (Object) editText3, 8)).setNegativeButton("Cancel", null).show();
                    return;
                } else if (i == arrayList6.size()) {
                    int i6 = trip.id;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", "potHole receipt " + System.currentTimeMillis() + ".jpg");
                    contentValues.put("mime_type", "image/jpeg");
                    // insert can return null; then no camera starts and the pending trip id and
                    // photo Uri keep their previous values.
                    Uri uriInsert = tripsActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (uriInsert == null) {
                        return;
                    }
                    tripsActivity.pendingTripId = i6;
                    tripsActivity.photoUri = uriInsert;
                    // The "output" extra asks the camera app to write the full image to the
                    // MediaStore entry just inserted.
                    tripsActivity.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uriInsert), 3);
                    return;
                } else {
                    if (i == arrayList5.size() - 1) {
                        new AlertDialog.Builder(tripsActivity).setMessage("Remove this trip and its totals? Receipt photos stay in the photo library.").setPositiveButton("Remove", new ActionClickListener(tripsActivity, trip, 11)).setNegativeButton("Cancel", null).show();
                        return;
                    }
                    // The alert index is i minus the tag count minus one, skipping the photo item.
                    tripsActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) trip.alerts.get((i - arrayList6.size()) - 1))).addFlags(1));
                    return;
                }
            default:
                TripsActivity tripsActivity2 = (TripsActivity) obj3;
                TitledItem titledItem2 = (TitledItem) obj2;
                EditText editText4 = (EditText) obj;
                // Record: tag 17, two little-endian ints, then the total as a double (NaN when not a number).
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // One 8-byte little-endian buffer is reused: clear resets its position before each
                // put, and only its first 4 bytes are copied after an int.
                ByteBuffer bufferOrder = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                byteArrayOutputStream.write(17);
                int i8 = titledItem2.level;
                ((Buffer) bufferOrder).clear();
                bufferOrder.putInt(i8);
                byteArrayOutputStream.write(bufferOrder.array(), 0, 4);
                int i9 = titledItem2.count;
                ((Buffer) bufferOrder).clear();
                bufferOrder.putInt(i9);
                byteArrayOutputStream.write(bufferOrder.array(), 0, 4);
                Double parsedTotal = kotlin.text.StringsKt.toDoubleOrNull(editText4.getText().toString());
                double dDoubleValue = parsedTotal != null ? parsedTotal.doubleValue() : Double.NaN;
                ((Buffer) bufferOrder).clear();
                bufferOrder.putDouble(dDoubleValue);
                byteArrayOutputStream.write(bufferOrder.array(), 0, 8);
                // Exactly 17 bytes result whatever the field holds: 1 tag byte, 4 and 4 for the
                // two ints, and 8 for the double.
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                tripsActivity2.showTrips(Core.profile(byteArray));
                return;
        }
    }
}
