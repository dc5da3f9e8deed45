/*
 * Keeps sponsor data in two forms: per-id counters in the "sponsor-counts" preferences file, and
 * the set of store ids whose sponsorship has not ended, parsed from a JSON array. The two helpers
 * share no state with each other. The visited field starts as the shared empty set and is
 * volatile, so a replacement set is seen across threads.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.Result.Failure;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SponsorCounts {
    public static volatile Set visited = EmptySet.INSTANCE;

    // Adds one to the stored count for this id, under a "t-" key when track is set, else an "s-" key.
    public static void bumpCount(Context context, int entityId, boolean track) {
        SharedPreferences sp = context.getSharedPreferences("sponsor-counts", 0);
        String key = (track ? "t-" : "s-") + entityId;
        // A missing key reads as 0, so the first bump stores 1. apply writes the change in the
        // background.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    // The store ids of entries whose "until" date is missing, unreadable or not before today;
    // unreadable JSON gives an empty set.
    public static Set activeStoreIds(String json, LocalDate today) {
        Object result;
        try {
            JSONArray jSONArray = new JSONArray(json);
            IntProgression indices = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList();
            Iterator it = indices.iterator();
            while (((IntProgressionIterator) it).hasNext()) {
                JSONObject jSONObject = jSONArray.getJSONObject(((IntProgressionIterator) it).nextInt());
                String strOptString = jSONObject.optString("until", "");
                Intrinsics.checkNotNull(strOptString);
                boolean blank = StringsKt.isBlank(strOptString);
                Integer storeId = null;
                // A blank "until" is treated like a missing one, which leaves the entry active.
                if (blank) {
                    strOptString = null;
                }
                LocalDate localDateParse;
                if (strOptString != null) {
                    Object parsed;
                    try {
                        parsed = LocalDate.parse(strOptString);
                    } catch (Throwable th) {
                        parsed = ResultKt.createFailure(th);
                    }
                    // A date that fails to parse becomes null and counts as no end date.
                    if (parsed instanceof Failure) {
                        parsed = null;
                    }
                    localDateParse = (LocalDate) parsed;
                } else {
                    localDateParse = null;
                }
                // isBefore is strict, so an entry that ends today still counts as active.
                if (localDateParse == null || !localDateParse.isBefore(today)) {
                    // A missing or negative storeId leaves storeId null, so even an active entry
                    // adds nothing.
                    int iOptInt = jSONObject.optInt("storeId", -1);
                    Integer boxed = iOptInt;
                    if (iOptInt >= 0) {
                        storeId = boxed;
                    }
                }
                if (storeId != null) {
                    arrayList.add(storeId);
                }
            }
            // Repeated store ids collapse into one set member.
            result = CollectionsKt.toSet(arrayList);
        } catch (Throwable th) {
            // Any throw inside the loop, such as an element that is not an object, drops every id,
            // not just that entry's.
            result = ResultKt.createFailure(th);
        }
        return (Set) (result instanceof Failure ? EmptySet.INSTANCE : result);
    }
}
