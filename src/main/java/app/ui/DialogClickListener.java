/*
 * Handles dialog taps in one of two ways, chosen by kind. Kind 0 takes a cart line's edited value
 * and sends renderProfile a command made of byte 20, the store id and the parsed number. Any other
 * kind treats the tapped index as a choice from a store's menu on the main screen. Index 0 opens
 * the store screen, 1 limits the search to this store, 2 excludes the store, and any other index
 * adds it to a store list. Both filter changes write into mainActivity.filters, then refresh the
 * filters label and restart the search.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import kotlin.Result.Failure;

import com.ixvalia.app.CartActivity;
import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;
import com.ixvalia.app.StoreActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.maplibre.geojson.Feature;

/** Dialog choices for a cart line or for a store on the map; the kind picks which. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity host;
    /**
     * The store id is used by both kinds: written into the command for kind 0, and used as the
     * filter or list target otherwise.
     */
    public final int storeId;
    /**
     * The payload is an EditText for kind 0 and a map Feature for any other kind.
     */
    public final Object payload;

    public DialogClickListener(Activity activity, int i, Object obj, int i2) {
        this.kind = i2;
        this.host = activity;
        this.storeId = i;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Object obj = this.payload;
        int storeId = this.storeId;
        Activity activity = this.host;
        switch (i2) {
            case 0:
                CartActivity cartActivity = (CartActivity) activity;
                EditText editText = (EditText) obj;
                ByteWriter byteWriter = new ByteWriter();
                // The command byte, store id and value are written in this fixed order.
                byteWriter.bytes.write(20);
                byteWriter.writeInt(storeId);
                Double dV = StringsKt.toDoubleOrNull(editText.getText().toString());
                // Text that parseOrNull cannot read, for example "abc", is sent as NaN, while
                // "3.5" is sent as 3.5.
                byteWriter.writeDouble(dV != null ? dV.doubleValue() : Double.NaN);
                cartActivity.renderProfile(byteWriter);
                return;
            default:
                MainActivity mainActivity = (MainActivity) activity;
                LinkedHashMap map = mainActivity.filters;
                Feature feature = (Feature) obj;
                List dealKinds = MainActivity.dealKinds;
                // i is the index of the tapped menu item.
                if (i != 0) {
                    if (i != 1) {
                        // This empty list serves both as the fallback for a failed decode and as
                        // the start of the exclusion list when there is none yet.
                        List value = EmptyList.INSTANCE;
                        if (i != 2) {
                            String stringProperty = feature.getStringProperty("name");
                            if (stringProperty == null) {
                                // A feature without a "name" property is shown as "The store".
                                stringProperty = "The store";
                            }
                            StatusCallback statusCallback = new StatusCallback(mainActivity, 4);
                            // The user's store lists, offered as places to add this store.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                            // The trackers request is the single byte 1; its reply is decoded into
                            // list entries.
                            stream.write(1);
                            byte[] bArr = stream.toByteArray();
                            Intrinsics.checkNotNullExpressionValue(bArr, "toByteArray(...)");
                            Object objDecodeListings = AppHelpers.decodeListings(Core.trackers(bArr));
                            // A failed decode is treated as having no lists.
                            Iterable itemsZ = (Iterable) (!(objDecodeListings instanceof Failure) ? objDecodeListings : value);
                            ArrayList arrayList = new ArrayList();
                            for (Object obj2 : itemsZ) {
                                // Only entries whose kind is "stores" are offered as places to add
                                // the store.
                                if (((TrackerEntry) obj2).kind.equals("stores")) {
                                    arrayList.add(obj2);
                                }
                            }
                            CountTrackerAction countTrackerAction = new CountTrackerAction(mainActivity, storeId, statusCallback, stringProperty);
                            // With no store lists, the action runs at once with 0 and no dialog
                            // appears.
                            if (arrayList.isEmpty()) {
                                countTrackerAction.invoke(0);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle("Add " + stringProperty + " to");
                                ArrayList listNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                                int size = arrayList.size();
                                int index = 0;
                                while (index < size) {
                                    Object entry = arrayList.get(index);
                                    index++;
                                    listNames.add(((TrackerEntry) entry).name);
                                }
                                // The existing list names are shown with "A new store list" last,
                                // and ActionClickListener kind 9 receives the filtered entries.
                                builder.setItems((CharSequence[]) CollectionsKt.plus(listNames, "A new store list").toArray(new String[0]), new ActionClickListener(countTrackerAction, arrayList, 9)).setNegativeButton("Cancel", null).show();
                            }
                        } else {
                            Object obj3 = map.get("excludeStoreIds");
                            // A missing value, or one that is not a ListValue, starts from the
                            // empty list.
                            ListValue listValue = obj3 instanceof ListValue ? (ListValue) obj3 : null;
                            List listH = listValue != null ? listValue.values : null;
                            if (listH != null) {
                                value = listH;
                            }
                            // The id is appended with no check for duplicates, so excluding the
                            // same store twice lists it twice.
                            map.put("excludeStoreIds", new ListValue(CollectionsKt.plus(value, storeId)));
                            mainActivity.updateFiltersLabel();
                            mainActivity.startSearch();
                        }
                    } else {
                        // storeIds is replaced by a one-element list, which drops any earlier
                        // store selection.
                        map.put("storeIds", new ListValue(CollectionsKt.listOf(storeId)));
                        mainActivity.updateFiltersLabel();
                        mainActivity.startSearch();
                    }
                } else {
                    // The store id travels to StoreActivity in the "store" extra.
                    mainActivity.startActivity(new Intent(mainActivity, (Class<?>) StoreActivity.class).putExtra("store", storeId));
                }
                return;
        }
    }
}
