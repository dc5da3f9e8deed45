/*
 * Serves as a one-argument callback that holds two captured objects and runs one of four
 * behaviours chosen by kind. Kind 0 refreshes the main screen after a download and reruns a search
 * with the captured bytes. Kind 1 formats a labelled comparison line of two prices. Kind 2 opens a
 * deal in the map app that was passed in, and the default restyles a checkbox for its checked
 * state. Only kind 1 returns a String; every other kind returns Unit.INSTANCE.
 */
package app.ui;

import android.app.Activity;
import android.widget.CheckBox;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import support.Strings;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.Triple;

import com.ixvalia.app.Core;
import com.ixvalia.app.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/** Small one-argument callbacks; the kind picks which one runs. */
public final class ResultHandler implements Function1 {
    /**
     * Kinds 0, 1 and 2 have their own cases; any other value runs the checkbox branch. What first
     * and second hold depends on the kind.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultHandler(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.first;
                byte[] bArr = (byte[]) this.second;
                Status it = (Status) obj;
                List dealKinds = MainActivity.dealKinds;
                Intrinsics.checkNotNullParameter(it, "it");
                // The state result is shown and boundaries are drawn before the search runs on the
                // captured bytes.
                mainActivity.showStateResult("downloaded", AppHelpers.decodeSnapshots(Core.states()));
                mainActivity.drawStateBoundaries();
                mainActivity.runSearch(bArr);
                return Unit.INSTANCE;
            case 1:
                String str = (String) this.first;
                String str2 = (String) this.second;
                Triple numericRange = (Triple) obj;
                List dealKinds2 = MainActivity.dealKinds;
                // The triple holds a label string and two numbers, which are printed as two
                // prices.
                Intrinsics.checkNotNullParameter(numericRange, "<destruct>");
                String str3 = (String) numericRange.getFirst();
                double dDoubleValue = ((Number) numericRange.getSecond()).doubleValue();
                double dDoubleValue2 = ((Number) numericRange.getThird()).doubleValue();
                // The label is split with StringsKt.substringBefore and substringAfter on '|'. A
                // non-empty tail is shown in parentheses after the head.
                String strT = StringsKt.substringBefore(str3, '|', str3);
                String strR = StringsKt.substringAfter(str3, '|', "");
                Locale locale = Locale.US;
                String str4 = strR.length() == 0 ? "" : Strings.concat(" (", strR, ")");
                Object[] args = new Object[6];
                Double dValueOf = Double.valueOf(dDoubleValue);
                Double dValueOf2 = Double.valueOf(dDoubleValue2);
                args[0] = strT;
                args[1] = str4;
                args[2] = str;
                args[3] = dValueOf;
                args[4] = str2;
                args[5] = dValueOf2;
                // Locale.US keeps the decimal point a dot. For the label "Milk", names A and B and
                // prices 1.5 and 2, the line reads "Milk: A $1.50 · B $2.00".
                return String.format(locale, "%s%s: %s $%.2f \u00b7 %s $%.2f", Arrays.copyOf(args, 6));
            case 2:
                Activity activity = (Activity) this.first;
                MapStop deal = (MapStop) this.second;
                MapApp it2 = (MapApp) obj;
                Intrinsics.checkNotNullParameter(it2, "app");
                // Ordinal 0 navigates, 1 tries MapQuest, 2 and 3 copy the address and open the
                // app, 4 opens the map place, and any other value throws NoWhenBranchMatchedException.
                int ordinal = it2.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        // A null result from openMapQuest means the deal lacks address data, so a
                        // toast explains the switch and Google Maps is used instead.
                        if (AppHelpers.openMapQuest(activity, CollectionsKt.listOf(deal)) == null) {
                            AppHelpers.toast(activity, "MapQuest needs the store's address and ZIP, which this one lacks: opening Google Maps");
                            AppHelpers.navigateTo(activity, deal);
                        }
                    } else if (ordinal == 2 || ordinal == 3) {
                        AppHelpers.copyAddressAndOpen(activity, it2, deal);
                    } else {
                        if (ordinal != 4) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        AppHelpers.openMapPlace(activity, deal);
                    }
                } else {
                    AppHelpers.navigateTo(activity, deal);
                }
                return Unit.INSTANCE;
            default:
                CheckBox checkBox = (CheckBox) this.first;
                Activity activity2 = (Activity) this.second;
                boolean zBooleanValue = ((Boolean) obj).booleanValue();
                ExecutorService executorService = ViewHelpers.executor;
                // The fill colour depends on the checked state and, when unchecked, on darkTheme.
                checkBox.setBackground(ViewHelpers.buildDefaultDrawable(activity2, zBooleanValue ? -13664945 : ViewHelpers.darkTheme ? -14404821 : -1642263, 0, 16, 2));
                // -1 is opaque white as an Android ARGB int; unchecked text takes the theme's text
                // colour.
                checkBox.setTextColor(zBooleanValue ? -1 : ViewHelpers.getTextColor());
                return Unit.INSTANCE;
        }
    }
}
