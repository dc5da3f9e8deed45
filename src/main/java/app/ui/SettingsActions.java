/*
 * Runs the settings screen's actions from one invoke() entry point, with index choosing which one. Some
 * actions build dialogs for adding a discount or removing a state. Others encode backup miles, the
 * update server or the search profile as tagged byte messages for Core.profile and apply the
 * reply. Others check and save a home ZIP, or clear maps, discounts or hidden prices. Network work
 * goes to ViewHelpers.executor after a waiting message is shown. Most branches read views held by
 * SettingsActivity; if a needed view field is null, its name goes to Intrinsics.throwUninitializedPropertyAccessException and the branch
 * throws.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.app.Core;
import com.ixvalia.app.SettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SettingsActions implements kotlin.jvm.functions.Function0 {
    /**
     * Picks the action in invoke(): 0 to 12 have their own cases, and any other value falls to the
     * default update branch.
     */
    public final int index;
    public final SettingsActivity activity;

    public SettingsActions(SettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = 0;
        SettingsActivity activity = this.activity;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (index) {
            case 0:
                SettingsActivity target = activity;
                EditText percent = new EditText(target);
                percent.setHint("Percent off");
                // Input type 8194 is a number class with the decimal flag, so the percent field
                // takes fractions; the store field below uses type 2, digits only.
                percent.setInputType(8194);
                EditText brand = new EditText(target);
                brand.setHint("Brand (empty for every brand)");
                EditText store = new EditText(target);
                store.setHint("Store id (empty for every store)");
                store.setInputType(2);
                LinearLayout layout = new LinearLayout(target);
                // Orientation 1 stacks the three fields vertically.
                layout.setOrientation(1);
                layout.addView(percent);
                layout.addView(brand);
                layout.addView(store);
                // Add hands the three fields to DialogClickListener2 kind 1, which reads them when
                // pressed; Cancel only dismisses the dialog.
                new AlertDialog.Builder(target).setTitle("A discount").setView(layout).setPositiveButton("Add",

                        new DialogClickListener2(percent, target, store, brand, 1)).setNegativeButton("Cancel", null).show();
                return unit;
            case 1:
                SettingsUpdateHandler first = new SettingsUpdateHandler(activity, 0);
                SettingsUpdateHandler second = new SettingsUpdateHandler(activity, 1);
                // The first handler shows the waiting text at once; both handlers then go to
                // ActionRunnable mode 9 on the background executor.
                first.invoke("Asking the server which states it has…");
                ViewHelpers.executor.execute((new ActionRunnable(activity, first, second, 9)));
                return unit;
            case 2:
                Serializable serializable = AppHelpers.decodeSnapshots(Core.states());
                // A Result.Failure result is swapped for an empty list instead of being iterated; anything else
                // is walked as KeptRecord entries.
                Iterable iterable = (Iterable) (serializable instanceof kotlin.Result.Failure ? kotlin.collections.CollectionsKt.emptyList() : serializable);
                ArrayList list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));

                // Keeps just each record's state name, in decode order, for the dialog items.
                for (KeptRecord record : (Iterable<KeptRecord>) iterable) list.add(record.state);
                // With no states the message goes to updateText; otherwise a picker dialog hands
                // the choice and the same list to ActionClickListener mode 7.
                if (list.isEmpty()) {
                    TextView updateText = activity.updateText;
                    if (updateText == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateText");
                        throw null;
                    }
                    updateText.setText("No states on the phone.");
                } else
                    new AlertDialog.Builder(activity).setTitle("Remove a state").setItems((CharSequence[]) list.toArray(new String[0]), new ActionClickListener(list, activity, 7))
                            .setNegativeButton("Cancel", null).show();

                return unit;
            case 3:
                EditText miles = activity.backupMiles;
                if (miles == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("backupMiles");
                    throw null;
                } else {
                    Double d = kotlin.text.StringsKt.toDoubleOrNull(miles.getText().toString());
                    // A null from StringsKt.toDoubleOrNull leads to the "Miles as a number" hint, and nothing is
                    // sent.
                    if (d != null) {
                        double doubleValue = (double) d;
                        // The message is tag byte 23 then the miles as an 8-byte little-endian
                        // double, 9 bytes in all; for 25 miles that is 23 followed by the double
                        // 25.0.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        int bufferSize = 8;
                        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
                        stream.write(23);
                        buffer.clear();
                        buffer.putDouble(doubleValue);
                        stream.write(buffer.array(), 0, bufferSize);
                        byte[] bs = stream.toByteArray();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bs, "toByteArray(...)");
                        // Core's reply is decoded and applied to the screen before focus leaves
                        // the field and the status line changes.
                        activity.applyProfile(AppHelpers.decodeDetail(Core.profile(bs)));
                        View milesView = activity.backupMiles;
                        if (milesView == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("backupMiles");
                            throw null;
                        }

                        milesView.clearFocus();
                        TextView status = activity.status;
                        if (status == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }

                        String s;
                        // Exactly 0 means the whole state; any other parsed value is echoed back
                        // as a radius in miles.
                        if (doubleValue == 0.0D)  s = "The phone's own refresh covers the whole state.";
                        else {
                            EditText miles2 = activity.backupMiles;
                            if (miles2 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("backupMiles");
                                throw null;
                            }
                            s = "The phone's own refresh covers " + miles2.getText() + " miles around it.";
                        }
                        status.setText(s);
                    } else {
                        TextView status = activity.status;
                        if (status == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        status.setText("Miles as a number, 0 for the whole state");
                    }
                    return unit;
                }
            case 4:
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                int bufferSize = 8;
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);

                // The message is tag byte 22, a 4-byte little-endian length, then the server text
                // in charset kotlin.text.Charsets.UTF_8; for a 9-byte address that is 1 + 4 + 9 = 14 bytes.
                stream.write(22);
                EditText serverField = activity.server;
                if (serverField == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("server");
                    throw null;
                }

                String s = serverField.getText().toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "v");

                byte[] bytes = s.getBytes(kotlin.text.Charsets.UTF_8);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

                int length = bytes.length;
                buffer.clear();
                buffer.putInt(length);
                // putInt fills only the first 4 of the buffer's 8 bytes, so only those are
                // written.
                stream.write(buffer.array(), 0, 4);
                stream.write(bytes, 0, bytes.length);
                byte[] bs = stream.toByteArray();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bs, "toByteArray(...)");

                activity.applyProfile(AppHelpers.decodeDetail(Core.profile(bs)));

                View serverView = activity.server;
                if (serverView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("server");
                    throw null;
                }

                serverView.clearFocus();
                TextView status = activity.status;
                if (status == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                EditText serverField2 = activity.server;
                if (serverField2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("server");
                    throw null;
                }
                Editable text = serverField2.getText();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
                String s1;
                // When StringsKt.isBlank holds for the field, the status names the default host; otherwise
                // it repeats what was typed.
                if (kotlin.text.StringsKt.isBlank(text)) {
                    s1 = "Updates come from updates.example.";
                } else {
                    EditText serverField3 = activity.server;
                    if (serverField3 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("server");
                        throw null;
                    }
                    s1 = "Updates come from " + serverField3.getText() + ".";
                }

                status.setText(s1);
                return unit;
            case 5:
                // Lets the user pick any openable file; the result comes back to the activity
                // under request code 1.
                Intent intent = (new Intent("android.intent.action.OPEN_DOCUMENT")).addCategory("android.intent.category.OPENABLE").setType("*/*");

                activity.startActivityForResult(intent, 1);
                return unit;
            case 6:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "context");
                // Drops the stored "keys" entry of hidden prices; apply() writes the change in the
                // background.
                activity.getSharedPreferences("hidden-prices", 0).edit().remove("keys").apply();
                return unit;
            case 7:
                // The chosen app goes to SettingsUpdateHandler mode 2.
                AppHelpers.pickMapApp(activity, new SettingsUpdateHandler(activity, 2));
                return unit;
            case 8:
                EditText zipField = activity.homeZip;
                if (zipField == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("homeZip");
                    throw null;
                } else {
                    // The ZIP is the field text passed through StringsKt.trim.
                    String zip = kotlin.text.StringsKt.trim((CharSequence) zipField.getText().toString()).toString();
                    EditText milesField = activity.homeMiles;
                    if (milesField == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("homeMiles");
                        throw null;
                    }

                    Double d = kotlin.text.StringsKt.toDoubleOrNull(milesField.getText().toString());
                    if (d != null) {
                        // Miles must parse and be above 0. Zero, negatives and NaN fail this test,
                        // become null and end at the "above 0" message.
                        if (!(d.doubleValue() > 0.0D)) {
                            d = null;
                        }
                        if (d != null) {
                            double doubleValue = (double) d;
                            Pattern pattern = Pattern.compile("\\d{5}");
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(zip, "input");
                            // Exactly five digits: "02139" passes, while "2139" or "02139-1234"
                            // shows the ZIP message and stops.
                            if (!pattern.matcher(zip).matches()) {
                                activity.showHome("\nA ZIP code is 5 digits");
                                return unit;
                            }

                            TextView homeText = activity.homeText;
                            if (homeText == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("homeText");
                                throw null;
                            }
                            homeText.setText("Finding " + zip + "…");
                            // SavePlaceTask does the lookup and save off the UI thread with the
                            // ZIP and miles, after the "Finding" text is shown.
                            ViewHelpers.executor.execute(new SavePlaceTask(zip, activity, doubleValue));
                            return unit;
                        }
                    }
                    activity.showHome("\nMiles as a number above 0");
                    return unit;
                }
            case 9:
                TextView mapsText = activity.mapsText;
                if (mapsText == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mapsText");
                    throw null;
                } else {
                    mapsText.setText("Asking the server which maps it has…");
                    // SettingsLoader mode 0 fetches the map list in the background after the
                    // waiting text is set.
                    ViewHelpers.executor.execute(new SettingsLoader(activity, 0));
                    return unit;
                }
            case 10:
                File file = new File(activity.getFilesDir(), "maps");
                // mkdirs makes sure the folder exists, but listFiles can still return null, so
                // that case becomes an empty array.
                file.mkdirs();

                File[] files = file.listFiles();
                if (files == null) files = new File[0];
                int fileCount = files.length;

                // Deletes each entry directly inside maps and ignores delete results.
                for (; i < fileCount; i++) files[i].delete();
                // Redraws the maps section with an empty message.
                activity.showMaps("");
                return unit;
            case 11:
                // Clears only the activity's discount list and its display; index 12 is what
                // writes discounts into the profile.
                activity.discounts.clear();
                activity.showDiscounts();
                return unit;
            case 12:
                // The profile message is tag byte 2, the basis key, the count and keys of checked
                // deal types, then the discount count and each discount's rank, brand name and
                // price. With one checked type and no discounts it holds 2, basis, 1, type key, 0.
                ByteWriter writer = new ByteWriter();
                writer.bytes.write(2);
                List basisOptions = activity.BASIS_OPTIONS;

                AdapterView basisSpinner = activity.basisSpinner;
                if (basisSpinner == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("basis");
                    throw null;
                }
                // basisOptions must match the spinner's positions; the first element of the
                // selected pair is written.
                writer.writeString((String) ((kotlin.Pair) basisOptions.get(basisSpinner.getSelectedItemPosition())).getFirst());
                Iterable dealTypes = activity.dealTypes;
                ArrayList selected = new ArrayList<>();

                int i1 = 0;
                // Deal types and checkboxes are paired by position, so boxes must hold one
                // CheckBox per deal type in the same order. A negative index means the counter
                // wrapped, and that throws.
                for (Object o : dealTypes) {
                    int i2 = i1 + 1;
                    if (i1 < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    kotlin.Pair pair = (kotlin.Pair) o;
                    ArrayList boxes = activity.discountBoxes;

                    if (boxes == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("boxes");
                        throw null;
                    }
                    if (((CheckBox) boxes.get(i1)).isChecked()) selected.add(o);
                    i1 = i2;
                }

                ArrayList names = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(selected, 10));
                // Only the first element of each checked pair, its key, is written.
                for (Object o : selected) names.add((String) ((kotlin.Pair) o).getFirst());

                writer.writeInt(names.size());
                for (Object o : names) writer.writeString((String) o);
                writer.writeInt(activity.discounts.size());
                for (Object o : activity.discounts) {
                    StoreBrand discount = (StoreBrand) o;
                    writer.writeInt(discount.rank);
                    writer.writeString(discount.brandName);
                    writer.writeDouble(discount.price);
                }
                // Core's reply to the encoded profile goes to applyProfile before the status
                // confirms it.
                activity.applyProfile(Core.profile(writer.toByteArray()));
                TextView savedStatus = activity.status;
                if (savedStatus == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                savedStatus.setText("Saved: searches use these now.");
                return unit;
            default:
                // Any index above 12 shows "Updating…" and then runs SettingsLoader mode 1 in the
                // background.
                TextView updateText = activity.updateText;
                if (updateText == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateText");
                    throw null;
                } else {
                    updateText.setText("Updating…");
                    ViewHelpers.executor.execute((new SettingsLoader(activity, 1)));
                    return unit;
                }
        }
    }
}
