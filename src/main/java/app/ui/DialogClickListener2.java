/*
 * One dialog click listener shared by several dialogs. The index chooses the behaviour, and four
 * untyped slots hold that branch's inputs. Branches apply a multi-choice filter, add a threshold
 * entry in settings, send a track request, or start a region download on the shared background
 * executor. The meaning and order of the slots differ per branch, so a maintainer must match the
 * constructor arguments to the casts in the chosen case.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.SettingsActivity;

import kotlin.collections.CollectionsKt;
import params.Keyed;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Which branch onClick takes. Values outside 0 to 4 fall to the default name-download branch.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int index;
    public final Object second;
    public final Object first;
    public final Object third;
    public final Object fourth;

    /**
     * Fixes the index at 4 and puts the activity in second and the region list in first. This is
     * the reverse of branch 3, where first holds the activity.
     */
    public DialogClickListener2(Activity activity, List regions, Function1 onStatus, Function1 onDone) {
        index = 4;
        this.second = activity;
        this.first = regions;
        this.third = onStatus;
        this.fourth = onDone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                {
                    // checked runs parallel to choices in iteration order. A choice is kept when
                    // the flag at its position is true.
                    Iterable choices = (List) first;
                    MainActivity activity = (MainActivity) second;
                    LinkedHashMap filters = activity.filters;
                    Keyed filter = (Keyed) third;
                    String key = (String) filter.key;
                    boolean[] checked = (boolean[]) fourth;
                    ArrayList selected = new ArrayList<>();
                    int position = 0;
                    for (Object choice : choices) {
                        if (checked[position]) {
                            selected.add(choice);
                        }
                        position++;
                    }
                    ArrayList values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selected, 10));
                    for (Object choice : selected) {
                        values.add(((SpinnerOption) choice).value);
                    }
                    // If nothing is selected, the filter key is removed rather than stored as an
                    // empty value.
                    if (values.isEmpty()) {
                        filters.remove(key);
                    } else if ((ParamType) filter.type == ParamType.IDS) {
                        // Ids that do not parse as integers are dropped. For example, selections
                        // "12", "x" and "7" give the ids [12, 7].
                        ArrayList ids = new ArrayList<>();
                        for (Object value : values) {
                            Integer id = StringsKt.toIntOrNull((String) value);
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                        filters.put(key, new IdsValue(ids));
                    } else {
                        filters.put(key, new ListValue(values));
                    }
                    activity.updateFiltersLabel();
                    return;
                }
            case 1:
                {
                    EditText valueField = (EditText) first;
                    SettingsActivity activity = (SettingsActivity) second;
                    EditText idField = (EditText) third;
                    EditText labelField = (EditText) fourth;
                    // A value that does not parse as a number adds nothing. A bad id becomes 0,
                    // and the label is trimmed.
                    Double value = StringsKt.toDoubleOrNull(valueField.getText().toString());
                    if (value != null) {
                        Integer id = StringsKt.toIntOrNull(idField.getText().toString());
                        activity.discounts.add(new StoreBrand(id != null ? id.intValue() : 0,
                                StringsKt.trim(labelField.getText().toString()).toString(), value.doubleValue()));
                        activity.showDiscounts();
                    }
                    return;
                }
            case 2:
                {
                    EditText name = (EditText) first;
                    Function1 writeQuery = (Function1) second;
                    Activity activity = (Activity) third;
                    Function1 onStatus = (Function1) fourth;
                    // The request is a type byte of 2, the tracker name, the query bytes written
                    // by the callback, and a closing short of 0.
                    ByteWriter writer = new ByteWriter();
                    writer.bytes.write(2);
                    writer.writeString(name.getText().toString());
                    writeQuery.invoke(writer);
                    writer.writeShort(0);
                    byte[] request = writer.toByteArray();
                    onStatus.invoke("Counting the tracker's prices\u2026");
                    // The background task gets the request, the status callback and the message to
                    // show on success.
                    ViewHelpers.executor.execute(new BackgroundTask(request, activity, onStatus, "Tracking it: see Reports, Price trackers", 6));
                    return;
                }
            case 3:
                {
                    Activity activity = (Activity) first;
                    StateInfo region = (StateInfo) second;
                    Function1 onStatus = (Function1) third;
                    Function1 onDone = (Function1) fourth;
                    String name = region.name;
                    onStatus.invoke("Downloading " + name + "\u2026");
                    ViewHelpers.executor.execute(new BackgroundTask(name, activity, onStatus, onDone, 8));
                    return;
                }
            case 4:
                {
                    Activity activity = (Activity) second;
                    List regions = (List) first;
                    Function1 onStatus = (Function1) third;
                    Function1 onDone = (Function1) fourth;
                    // which is the tapped row, so the region comes from that position in the list.
                    String name = ((StateInfo) regions.get(which)).name;
                    onStatus.invoke("Downloading " + name + "\u2026");
                    ViewHelpers.executor.execute(new BackgroundTask(name, activity, onStatus, onDone, 8));
                    return;
                }
            default:
                {
                    // In this branch the name is a plain string, and the callbacks are cast to
                    // concrete types rather than to Callback.
                    Activity activity = (Activity) first;
                    String name = (String) second;
                    StatusCallback onStatus = (StatusCallback) third;
                    ResultHandler onDone = (ResultHandler) fourth;
                    onStatus.invoke("Downloading " + name + "\u2026");
                    ViewHelpers.executor.execute(new BackgroundTask(name, activity, onStatus, onDone, 8));
                    return;
                }
        }
    }

    /**
     * General constructor. The caller must place the slots in the order that the case for the
     * given index reads them.
     */
    public DialogClickListener2(Object first, Object second, Object third, Object fourth, int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
