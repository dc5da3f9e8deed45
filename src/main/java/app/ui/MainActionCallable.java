/*
 * Runs one action on a single OfferRow from the main screen's results when invoke() is called, with
 * kind choosing the branch: open the product or store screen, add the row to the trip, show
 * directions, share it, hide its price, search by its brand, or open a compare dialog. Every
 * branch returns the same kotlin.Unit.INSTANCE value. The compare dialog hands its clicks to
 * DialogActionListener2 kind 0 with the sorted store list as data.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.ProductActivity;
import com.ixvalia.app.StoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Action on a result row of the main screen; {@code kind} selects which one runs. */
public final class MainActionCallable implements kotlin.jvm.functions.Function0 {
    public final OfferRow item;

    public final MainActivity activity;
    /**
     * Values 0 to 6 have cases; any other value opens the compare dialog.
     */
    public final int kind;

    public MainActionCallable(int i, MainActivity mainActivity, OfferRow z) {
        this.kind = i;
        this.activity = mainActivity;
        this.item = z;
    }

    @Override
    public final Object invoke() {
        LinkedHashSet keys;
        int i = this.kind;
        kotlin.Unit c = kotlin.Unit.INSTANCE;
        String strFormatFoundPrice = "";
        // Holds the store found in case 3 and stays null when none matches.
        Object obj = null;
        OfferRow z = this.item;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                List list = MainActivity.dealKinds;
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) ProductActivity.class).putExtra("item", z.itemId));
                break;
            case 1:
                List list2 = MainActivity.dealKinds;
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) StoreActivity.class).putExtra("store", z.storeId));
                break;
            case 2:
                TextView status = mainActivity.statusView;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // The status view is checked before this fetch, so a null view stops the branch
                // without fetching.
                Object snapshotResult = AppHelpers.addToCart(z.tier, z.itemId);
                Throwable error = (snapshotResult instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) snapshotResult).exception : null);
                // With no error extracted, the result is cast to TripItem and a success line is
                // shown; otherwise the error's message is shown instead.
                if (error == null) {
                    TripItem tripItem = (TripItem) snapshotResult;
                    strFormatFoundPrice = "Added to the trip: " + z.name + " at " + z.store;
                } else {
                    strFormatFoundPrice = error.getMessage();
                }
                status.setText(strFormatFoundPrice);
                break;
            case 3:
                List list3 = MainActivity.dealKinds;
                int i2 = z.storeId;
                // Takes the first store in storeResults whose id equals the row's store id; with
                // no match the branch does nothing.
                Iterator it = ((Iterable) mainActivity.storeResults).iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (((StorePoint) next).id == i2) {
                        obj = next;
                        break;
                    }
                }
                StorePoint n = (StorePoint) obj;
                if (n != null) {
                    AppHelpers.showDirections(mainActivity, new MapStop(n.id, n.name, n.lat, n.lon));
                    break;
                }
                break;
            case 4:
                List list4 = MainActivity.dealKinds;
                double d = z.original;
                double d2 = z.weightG;
                double d3 = z.effPrice;
                // The was-price appears only when original is a number above the effective price:
                // original 5.49 with price 3.99 adds " (was $5.49)", while NaN or 3.99 adds
                // nothing.
                String strFormatOriginal = (!Double.isNaN(d) && d > d3) ? String.format(Locale.US, " (was $%.2f)", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1)) : "";
                String str = z.label;
                // An empty label falls back to the weight in grams, or to nothing when the weight
                // is NaN.
                if (str.length() == 0) {
                    str = Double.isNaN(d2) ? "" : MainActivity.formatNumber(d2).concat(" g");
                }
                // A non-empty size gets a leading space, and Locale.US keeps the decimal point a
                // dot whatever the device language.
                String str2 = String.format(Locale.US, "%s%s: $%.2f%s at %s, %s (%.1f mi). Found with potHole.", Arrays.copyOf(new Object[]{z.name, str.length() != 0 ? " ".concat(str) : "", Double.valueOf(d3), strFormatOriginal, z.store, z.city, z.miles}, 7));
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", str2);
                mainActivity.startActivity(Intent.createChooser(intent, "Share this deal"));
                break;
            case 5:
                List list5 = MainActivity.dealKinds;
                long j = z.itemId;
                int i3 = z.tier;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "context");
                SharedPreferences.Editor editorEdit = mainActivity.getSharedPreferences("hidden-prices", 0).edit();
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("hidden-prices", 0);
                Set setEmptySet = kotlin.collections.SetsKt.emptySet();
                // getStringSet can return null, and Android forbids changing the set it returns,
                // so a new LinkedHashSet is built from the stored keys plus the new one.
                Set<String> stringSet = sharedPreferences.getStringSet("keys", setEmptySet);
                if (stringSet != null) {
                    setEmptySet = stringSet;
                }
                // The key is item id and tier joined by a colon, such as 1234:2; a key already
                // present leaves the set unchanged.
                String str3 = j + ":" + i3;
                int iMapCapacity = kotlin.collections.MapsKt.mapCapacity(setEmptySet.size() + 1);
                keys = new LinkedHashSet(iMapCapacity);
                keys.addAll(setEmptySet);
                keys.add(str3);
                editorEdit.putStringSet("keys", keys).apply();
                byte[] request = mainActivity.requestBytes;
                // The search is rerun only when a previous request is stored.
                if (request != null) {
                    mainActivity.runSearch(request);
                    break;
                }
                break;
            case 6:
                List list6 = MainActivity.dealKinds;
                String brand = z.brand;
                LinkedHashMap linkedHashMap = mainActivity.filters;
                // Every existing filter is dropped, leaving one brands filter with the lowercased
                // brand; selected types, size and words are reset to match.
                linkedHashMap.clear();
                String strLowerCase = brand.toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strLowerCase, "toLowerCase(...)");
                List list7 = kotlin.collections.CollectionsKt.listOf(strLowerCase);
                linkedHashMap.put("brands", new CheckedListValue(list7));
                mainActivity.selectedTypes = kotlin.collections.CollectionsKt.emptyList();
                mainActivity.updateTypeLabel((List) mainActivity.productTypeOptions);
                TextView size = mainActivity.sizeField;
                if (size == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("size");
                    throw null;
                }
                size.setText("");
                TextView words = mainActivity.wordsField;
                if (words == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("words");
                    throw null;
                }
                words.setText("");
                mainActivity.updateFiltersLabel();
                TextView status2 = mainActivity.statusView;
                if (status2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status2.setText("Every " + brand + " price in the state…");
                // The request gets its own copy of the filters, so later edits to the activity's
                // map do not change it.
                LinkedHashMap mapFilters = new LinkedHashMap(linkedHashMap);
                SearchRequest query = new SearchRequest(0.0, "", mapFilters);
                mainActivity.runSearch(AppHelpers.encodeSearch(EmptyCallback.INSTANCE, query, 500));
                break;
            default:
                Object obj2 = mainActivity.storeResults;
                ArrayList arrayList = new ArrayList();
                // Collects every store except the row's own, then sorts them with SortComparator
                // kind 1.
                for (Object obj3 : (Iterable) obj2) {
                    if (((StorePoint) obj3).id != z.storeId) {
                        arrayList.add(obj3);
                    }
                }
                Iterable listSortedWith = kotlin.collections.CollectionsKt.sortedWith(arrayList, new SortComparator(1));
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle("Compare " + z.store + " with");
                Iterable iterable = listSortedWith;
                ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it2 = iterable.iterator();
                while (it2.hasNext()) {
                    arrayList2.add(((StorePoint) it2.next()).name);
                }
                // The same sorted list is passed as the listener's data, so a clicked index picks
                // the store whose name sits at that position.
                builder.setItems((CharSequence[]) arrayList2.toArray(new String[0]), new DialogActionListener2(listSortedWith, mainActivity, z, 0)).show();
                break;
        }
        return c;
    }
}
