/*
 * Callback whose transform turns one value into a display string, with the constructor's kind
 * choosing the formatter applied to obj. Each case casts obj to the type it expects and
 * null-checks it before reading fields, so a mismatched kind and value fails with a cast or check
 * error. Sizes are shown in whole megabytes by integer division, and dates and prices go through
 * ViewHelpers. Any kind outside 0 to 10 expects an Integer and returns 0.
 */
package app.ui;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.StoreActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class TextFormatter implements kotlin.jvm.functions.Function1 {
    
    /**
     * Fixed at construction; selects the switch branch used on every transform call.
     */
    public final int kind; 
    
    public TextFormatter(int kind) {
        this.kind = kind;
    }
    
    @Override 
    public final Object invoke(Object obj) {
        Object result;
        
        String format, formatted;
        
        Map.Entry me;
        
        formatting: {
            switch (this.kind) {
                case 0:
                    CartStore s = (CartStore) obj;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "it");
                    
                    // Coordinates are joined as "lat,lng" with no space, e.g. "52.1,4.3".
                    result = s.lat + "," + s.lng;
                    
                    break formatting;
                case 1:
                    String warning = (String) obj;
                    
                    List unused = MainActivity.dealKinds;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(warning, "it");
                    
                    // Starts with a newline so the warning sits on its own line when appended to
                    // existing text.
                    result = "\n⚠ ".concat(warning);
                    
                    break formatting;
                case 2:
                    KeptRecord k = (KeptRecord) obj;
                    
                    List unused1 = MainActivity.dealKinds;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(k, "it");
                    
                    // Integer division truncates, so 2,600,000 bytes shows as "2 MB".
                    result = k.state + " #" + k.seq + ", " + k.bytes / 1000000 + " MB";
                    
                    break formatting;
                case 3:
                    List l = (List) obj;
                    
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(l, "a");
                    
                    // The list must hold at least six elements. Index 1 is the title and 2 an
                    // optional detail; 4 and 5 follow the colon, and indexes 0 and 3 are not used
                    // here.
                    Object title = l.get(1);
                    
                    Object detail = l.get(2);
                    
                    // An empty detail adds nothing, so no empty "()" appears.
                    if (((CharSequence) detail).length() != 0) {
                        formatted = " (" + l.get(2) + ")";
                    } else {
                        formatted = "";
                    }
                    Object name = l.get(4);
                    
                    Object store = l.get(5);
                    
                    result = "· " + title + formatted + ": " + name + ", " + store;
                    
                    break formatting;
                case 4:
                    kotlin.Pair pair = (kotlin.Pair) obj;
                    
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "<destruct>");
                    
                    String product = (String) pair.getFirst();
                    
                    List history = (List) pair.getSecond();
                    
                    // The change count is one less than the number of entries, since the first
                    // entry is the starting point; three entries give "2 changes".
                    int n = history.size() - 1;
                    
                    ExecutorService executor = ViewHelpers.executor;
                    
                    // The last entry holds the latest price. With an empty history, NaN is passed
                    // to the currency formatter instead.
                    kotlin.Triple latest = (history.isEmpty() ? null : (kotlin.Triple) history.get(
                        history.size() - 1
                    ));
                    
                    String fmt = ViewHelpers.formatCurrency(latest != null ? ((Number) 
                        latest.getSecond()).doubleValue() : Double.NaN 
                    );
                    
                    format = "";
                    // The tracking note is added only when there is history, and its date comes
                    // from the first entry's timestamp. The "s" is dropped only when n is exactly
                    // 1, so a single entry reads "0 changes".
                    if (!history.isEmpty()) {
                        String since = ViewHelpers.formatDate(
                            ((Number) ((kotlin.Triple) kotlin.collections.CollectionsKt.first(history)).getFirst()).longValue()
                        );
                        String suffix = n != 1 ? "s" : "";
                        
                        format = ", tracked since " + since + ", " + n + " change" + suffix;
                    }
                    result = product + " " + fmt + format;
                    
                    break formatting;
                case 5:
                    Object[] args = new Object[5];
                    
                    KeptRecord k2 = (KeptRecord) obj;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(k2, "k");
                    
                    long now = System.currentTimeMillis();
                    
                    long builtAt = k2.builtAt;
                    
                    // Locale.US fixes the grouping separator used by %,d, so 1234 MB prints as
                    // "1,234".
                    Locale locale = Locale.US;
                    
                    args[0] = k2.state;
                    
                    ExecutorService executor2 = ViewHelpers.executor;
                    
                    args[1] = ViewHelpers.formatDate(builtAt);
                    // Age in hours from milliseconds. %.0f rounds it, so 5,400,000 ms (1.5 h)
                    // prints as "2 h old".
                    args[2] = Double.valueOf(((double) (now - builtAt)) / 3600000.0d);
                    args[3] = k2.bytes / 1000000;
                    args[4] = k2.seq;
                    
                    result = String.format(
                        locale, "%s: data from %s (%.0f h old), %,d MB, update #%d", 
                        Arrays.copyOf(args, 5)
                    );
               
                    break formatting;
                case 6:
                    me = (Map.Entry) obj;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(me, "<destruct>");
                    
                    // The entry's value is a byte count shown in whole MB; key "north" with value
                    // 3,500,000 gives "north map: 3 MB".
                    result = (String) me.getKey() + " map: " + ((Number) me.getValue()).longValue() / 1000000
                        + " MB"; 
                    
                    break formatting;
                case 7:
                    StoreBrand d = (StoreBrand) obj;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(d, "d");
                    
                    Locale locale2 = Locale.US;
                    
                    // The price is printed as a percentage with any trailing ".0" dropped: 15.0
                    // becomes "15", while 12.5 stays "12.5".
                    String percent = kotlin.text.StringsKt.removeSuffix(String.valueOf(d.price), ".0");
                    
                    String brandName = d.brandName;
                    
                    // An empty brand name means the discount covers everything.
                    String target = brandName.length() == 0 ? "everything" : brandName; 
                    
                    int rank = d.rank;
                    
                    // Rank 0 means the discount applies at every store. Any other rank takes its
                    // text from StoreLabels.concat.
                    if (rank == 0) {
                        formatted = " at every store";
                    } else {
                        formatted = labels.StoreLabels.concat(rank, " at store ");
                    }
                    
                    // %% prints a literal percent sign, giving e.g. "15% off everything at every
                    // store".
                    result = String.format(locale2, "%s%% off %s%s",
                        Arrays.copyOf(new Object[]{percent, target, formatted}, 3));
                    
                    break formatting;
                case 8:
                    String line = (String) obj;
                    
                    int storeFlags = StoreActivity.storeFlags;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");
                    
                    result = "· ".concat(line);
                    
                    break formatting;
                case 9:
                    StoreEntry e = (StoreEntry) obj;
                    
                    int storeFlags2 = StoreActivity.storeFlags;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                    
                    ExecutorService executor3 = ViewHelpers.executor;
                    
                    String date = ViewHelpers.formatDate(e.timestamp);
                    
                    String storeName = e.storeName;
                    
                    String address = e.storeAddress;
                    format = "";
                    // The address appears in parentheses only when it is non-empty.
                    if (address.length() != 0) {
                        format = support.Strings.concat(" (", address, ")");
                    }
           
                    result = date + ": " + storeName + format;
                    
                    break formatting;
                case 10:
                    TitledItem u = (TitledItem) obj;
                    
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(u, "it");
                    
                    result = u.title;
                    
                    break formatting;
                default:
                    
                    Integer value = (Integer) obj;
                    
                    // Dereferences the value so a null argument fails here rather than returning
                    // 0.
                    value.getClass();
                    
                    int header = StateListAdapter.TYPE_HEADER;
                    
                    result = 0;
            }
        }
        return result;
    }
    
}
