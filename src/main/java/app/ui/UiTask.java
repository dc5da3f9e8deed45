/*
 * Runs one of several UI jobs as an Action, chosen by a kind code. Target and payload are untyped
 * and are cast differently in each branch, so a caller must pair each kind with the objects that
 * branch expects. The branches run a search, toggle an options panel, set the miles text, build a
 * filter dialog, fetch states when none are loaded, prompt for a home ZIP code, open a link, or
 * open a store's price source. invoke returns Unit.INSTANCE unless it stops with an exception.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.ProductActivity;
import com.ixvalia.app.StoreActivity;

import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.CollectionsKt;
import params.Keyed;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import runtime.Holder;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class UiTask implements Function0 {
    /**
     * Selects the branch in run; any value outside 0 to 6 takes the default branch, which opens a
     * price source.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Argument order is target, payload, kind, which differs from the field order.
     */
    public UiTask(Object targetObject, Object payloadObject, int kind) {
        this.kind = kind;
        this.target = targetObject;
        this.payload = payloadObject;
    }

    /**
     * Shortcut for kind 4: the payload is the loaded state list and the target is the activity.
     */
    public UiTask(Holder loadResult, MainActivity mainActivity) {
        this.kind = 4;
        this.payload = loadResult;
        this.target = mainActivity;
    }

    @Override
    public final Object invoke() {
        Object options;
        boolean wasVisible;
        int kind = this.kind;
        Object picked = null;
        Unit done = Unit.INSTANCE;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                List<String> kinds0 = MainActivity.dealKinds;
                ((MainActivity) target).runSearch((byte[]) payload);
                break;
            case 1:
                LinearLayout linearLayout = (LinearLayout) target;
                Holder moreButtonRef = (Holder) payload;
                List<String> kinds1 = MainActivity.dealKinds;
                // 0 and 8 are View.VISIBLE and View.GONE, so each run flips the panel between
                // shown and removed from layout.
                if (linearLayout.getVisibility() == 0) {
                    wasVisible = true;
                } else {
                    wasVisible = false;
                }
                if (!wasVisible) {
                    linearLayout.setVisibility(0);
                } else {
                    linearLayout.setVisibility(8);
                }
                Object moreButton = moreButtonRef.value;
                if (moreButton != null) {
                    ((Button) moreButton).setText(wasVisible ? "More options ▾" : "Fewer options ▴");
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("moreButton");
                    throw null;
                }
            case 2:
                TextView textView = ((MainActivity) target).milesField;
                if (textView != null) {
                    textView.setText((String) payload);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("miles");
                    throw null;
                }
            case 3:
                MainActivity mainActivity = (MainActivity) target;
                Keyed keyed = (Keyed) payload;
                LinkedHashMap filters = mainActivity.filters;
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(keyed.title);
                // The dialog body depends on the parameter type's ordinal. Ordinals 0 and 1 both
                // use the multi-choice list, 2 asks for a number, 3 is an on/off toggle, and 4 is
                // a single choice that includes "Any".
                int ordinal = ((ParamType) keyed.type).ordinal();
                switch (ordinal) {
                    case 0:
                    case 1:
                        // Options come either from filterOptions, gathered per key, or from the
                        // fixed choices. Fixed choices are wrapped as SpinnerOption with count 0
                        // and an empty label.
                        String optionsKey = (String) keyed.optionsKey;
                        if (optionsKey != null) {
                            List known = (List) ((Map) mainActivity.filterOptions).get(optionsKey);
                            if (known == null) {
                                known = EmptyList.INSTANCE;
                            }
                            options = known;
                        } else {
                            ArrayList plain = new ArrayList(CollectionsKt.collectionSizeOrDefault((List) keyed.choices, 10));
                            for (String choice : (List<String>) keyed.choices) {
                                plain.add(new SpinnerOption(0, choice, ""));
                            }
                            options = plain;
                        }
                        // With nothing to choose, the branch shows a hint and returns before any
                        // dialog is built.
                        if (((List) options).isEmpty()) {
                            TextView statusView = mainActivity.status;
                            if (statusView != null) {
                                statusView.setText("Search first, then choose from what's there");
                                return done;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                        } else {
                            // The stored value decides which boxes start checked. Numeric list
                            // values are turned into integer strings so they can match option
                            // values; for example, 5 becomes "5". Any other stored value leaves
                            // every box unchecked.
                            Value current = (Value) filters.get(keyed.key);
                            Set selected;
                            if (current instanceof CheckedListValue) {
                                selected = CollectionsKt.toSet(((CheckedListValue) current).values);
                            } else if (current instanceof ListValue) {
                                Iterable numbers = ((ListValue) current).values;
                                ArrayList numberKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(numbers, 10));
                                for (Number number : (Iterable<Number>) numbers) {
                                    numberKeys.add(String.valueOf(number.intValue()));
                                }
                                selected = CollectionsKt.toSet(numberKeys);
                            } else {
                                selected = EmptySet.INSTANCE;
                            }
                            ArrayList checkedFlags = new ArrayList(CollectionsKt.collectionSizeOrDefault((List) options, 10));
                            for (SpinnerOption option : (List<SpinnerOption>) options) {
                                checkedFlags.add(Boolean.valueOf(selected.contains(option.value)));
                            }
                            // checked, options and labels share one index order, and the same
                            // array is passed to both the multi-choice listener and the OK
                            // listener.
                            boolean[] checked = CollectionsKt.toBooleanArray(checkedFlags);
                            ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault((List) options, 10));
                            for (SpinnerOption option : (List<SpinnerOption>) options) {
                                String label = option.label;
                                // Fall back to the raw value when there is no display label
                                if (label.length() == 0) {
                                    label = option.value;
                                }
                                int count = option.key;
                                if (count > 0) {
                                    // Example: label "Ford" with count 1234 becomes "Ford
                                    // (1,234)"; Locale.US fixes the comma grouping. A count of 0
                                    // leaves the label bare.
                                    label = String.format(Locale.US, "%s (%,d)", Arrays.copyOf(new Object[]{label, Integer.valueOf(count)}, 2));
                                }
                                labels.add(label);
                            }
                            builder.setMultiChoiceItems((String[]) labels.toArray(new String[0]), checked, new MultiChoiceListener(checked, 1));
                            builder.setPositiveButton("OK", new DialogClickListener2((List<SpinnerOption>) options, mainActivity, keyed, checked, 0));
                            break;
                        }
                    case 3:
                        // A present key means the filter is on, and the button offers the opposite
                        // action.
                        boolean containsKey = filters.containsKey(keyed.key);
                        builder.setMessage(containsKey ? "On" : "Off").setPositiveButton(containsKey ? "Turn off" : "Turn on", new ToggleSelectionListener(containsKey, mainActivity, keyed));
                        break;
                    case 4:
                        // "Any" is prepended at index 0. Example: choices [A, B] with stored "B"
                        // preselect index 2; a missing or unknown stored value gives -1, which
                        // falls back to "Any".
                        List anyChoices = CollectionsKt.plus(CollectionsKt.listOf("Any"), (List) keyed.choices);
                        Object storedText = filters.get(keyed.key);
                        String chosen = storedText instanceof StringValue ? ((StringValue) storedText).value : null;
                        CharSequence[] choiceArray = (CharSequence[]) anyChoices.toArray(new String[0]);
                        int indexOf = anyChoices.indexOf(chosen);
                        builder.setSingleChoiceItems(choiceArray, indexOf >= 0 ? indexOf : 0, new DialogActionListener2(mainActivity, keyed, anyChoices, 4));
                        break;
                    case 2:
                        EditText editText = new EditText(mainActivity);
                        // 8194 is the number input class with the decimal flag, so the field
                        // accepts fractional values.
                        editText.setInputType(8194);
                        Object storedNumber = filters.get(keyed.key);
                        // Only a DoubleValue prefills the field; any other stored type leaves it
                        // empty.
                        if (storedNumber instanceof DoubleValue) {
                            picked = storedNumber;
                        }
                        DoubleValue doubleValue = (DoubleValue) picked;
                        if (doubleValue != null) {
                            editText.setText(String.valueOf(doubleValue.value));
                        }
                        builder.setView(editText).setPositiveButton("OK", new DialogActionListener2(editText, mainActivity, keyed, 3));
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                // Every branch that reaches this point gets a Cancel button with no listener,
                // which just dismisses, and is then shown.
                builder.setNegativeButton("Cancel", null).show();
                break;
            case 4:
                Holder statesRef = (Holder) payload;
                MainActivity statesActivity = (MainActivity) target;
                List<String> kinds4 = MainActivity.dealKinds;
                Object states = statesRef.value;
                // A Result.Failure leaves picked null, so nothing is fetched. A non-empty list also
                // needs no fetch.
                if (!(states instanceof Failure)) {
                    picked = states;
                }
                List stateList = (List) picked;
                // A successful but empty state list triggers a fresh fetch from the server
                if (stateList != null && stateList.isEmpty()) {
                    StatusCallback statusCallback = new StatusCallback(statesActivity, 1);
                    StatusCallback statusCallback2 = new StatusCallback(statesActivity, 2);
                    statusCallback.invoke("Asking the server which states it has\u2026");
                    // ActionRunnable kind 9 is handed to the shared executor, so the fetch runs
                    // off this thread and reports through the two status callbacks.
                    ViewHelpers.executor.execute(new ActionRunnable(statesActivity, statusCallback, statusCallback2, 9));
                }
                break;
            case 5:
                UiTask next = (UiTask) payload;
                List<String> kinds5 = MainActivity.dealKinds;
                SharedPreferences sharedPreferences = ((MainActivity) target).getSharedPreferences("roads", 0);
                String zip = sharedPreferences.getString("zip", null);
                if (zip != null) {
                    String homeLabel = sharedPreferences.getString("label", zip);
                    Intrinsics.checkNotNull(homeLabel);
                    // Stored floats are widened to double. Missing coordinates default to 0, the
                    // radius defaults to 35, and the label defaults to the ZIP code.
                    picked = new SavedLocation(zip, homeLabel, (double) sharedPreferences.getFloat("lat", 0.0f), (double) sharedPreferences.getFloat("lon", 0.0f), (double) sharedPreferences.getFloat("miles", 35.0f));
                }
                // Ask for a home ZIP code only once, and only when none is saved
                if (picked == null && !((MainActivity) target).getSharedPreferences("roads", 0).getBoolean("askedHome", false)) {
                    MainActivity homeActivity = (MainActivity) target;
                    // The flag is saved before the dialog shows, so dismissing the dialog still
                    // counts as asked.
                    homeActivity.getSharedPreferences("roads", 0).edit().putBoolean("askedHome", true).apply();
                    EditText zipField = new EditText(homeActivity);
                    zipField.setHint("ZIP code");
                    zipField.setInputType(2);
                    // Save, Not now and cancel each receive next, so the queued task can continue
                    // whichever way the dialog closes.
                    new AlertDialog.Builder(homeActivity).setTitle("Your home ZIP code").setMessage("potHole keeps the stores around home fresh and shows the deals near it first. You can change it in Settings.").setView(zipField).setPositiveButton("Save", new DialogActionListener2(zipField, homeActivity, next, 1)).setNegativeButton("Not now", new DialogActionListener(2, next)).setOnCancelListener(new CancelListener(next, 0)).show();
                    break;
                } else {
                    // With a saved home, or after an earlier prompt, the follow-up task runs at
                    // once on this thread.
                    next.invoke();
                    break;
                }
            case 6:
                ProductActivity productActivity = (ProductActivity) payload;
                Holder linkRef = (Holder) target;
                // An empty link does nothing; linkRef.value must be a non-null String here.
                if ((((CharSequence) linkRef.value).length() > 0 ? 1 : 0) != 0) {
                    try {
                        Uri parse = Uri.parse((String) linkRef.value);
                        productActivity.startActivity(new Intent("android.intent.action.VIEW", parse));
                        break;
                    } catch (Throwable th) {
                        // A failure to parse or launch, such as when no app handles the URI, is
                        // converted and dropped, so the tap simply does nothing.
                        ResultKt.createFailure(th);
                        break;
                    }
                }
                break;
            default:
                PriceSource priceSource = (PriceSource) payload;
                StoreActivity storeActivity = (StoreActivity) target;
                storeActivity.openUrl(priceSource.link);
                break;
        }
        return done;
    }
}
