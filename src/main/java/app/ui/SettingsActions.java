/*
 * Runs the settings screen's actions from one a() entry point, with index choosing which one. Some
 * actions build dialogs for adding a discount or removing a state. Others encode backup miles, the
 * update server or the search profile as tagged byte messages for Core.profile and apply the
 * reply. Others check and save a home ZIP, or clear maps, discounts or hidden prices. Network work
 * goes to ViewHelpers.executor after a waiting message is shown. Most branches read views held by
 * SettingsActivity; if a needed view field is null, its name goes to g0.d_2.h and the branch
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

public final class SettingsActions implements f0.a_2 {
    /**
     * Picks the action in a(): 0 to 12 have their own cases, and any other value falls to the
     * default update branch.
     */
    public final int index;
    public final SettingsActivity activity;

    public SettingsActions(SettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        int i = 0;
        SettingsActivity activity = this.activity;
        w.h_2 unit = w.h_2.a;
        switch (index) {
            case 0:
                int unsetDiscount = SettingsActivity.UNSET;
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
                // Add hands the three fields to DialogInputListener mode 1, which reads them when
                // pressed; Cancel only dismisses the dialog.
                new AlertDialog.Builder(target).setTitle("A discount").setView(layout).setPositiveButton("Add",

                        new DialogInputListener(percent, target, store, brand, 1)).setNegativeButton("Cancel", null).show();
                return unit;
            case 1:
                int unsetStates = SettingsActivity.UNSET;
                SettingsUpdateHandler first = new SettingsUpdateHandler(activity, 0);
                SettingsUpdateHandler second = new SettingsUpdateHandler(activity, 1);
                // The first handler shows the waiting text at once; both handlers then go to
                // ActionRunnable mode 9 on the background executor.
                first.f("Asking the server which states it has…");
                ViewHelpers.executor.execute((new ActionRunnable(activity, first, second, 9)));
                return unit;
            case 2:
                int unsetRemove = SettingsActivity.UNSET;
                Serializable serializable = AppHelpers.decodeSnapshots(Core.states());
                // A w.c_2 result is swapped for x.p_2.a instead of being iterated; anything else
                // is walked as KeptRecord entries.
                Iterable iterable = (Iterable) (serializable instanceof w.c_2 ? x.p_2.a : serializable);
                ArrayList list = new ArrayList<>(x.j_2.y(iterable));

                // Keeps just each record's state name, in decode order, for the dialog items.
                for (KeptRecord record : (Iterable<KeptRecord>) iterable) list.add(record.state);
                // With no states the message goes to updateText; otherwise a picker dialog hands
                // the choice and the same list to ActionClickListener mode 7.
                if (list.isEmpty()) {
                    TextView updateText = activity.updateText;
                    if (updateText == null) {
                        g0.d_2.h("updateText");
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
                    g0.d_2.h("backupMiles");
                    throw null;
                } else {
                    Double d = j0.l_2.v(miles.getText().toString());
                    // A null from j0.l_2.v leads to the "Miles as a number" hint, and nothing is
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
                        g0.d_2.d("toByteArray(...)", bs);
                        // Core's reply is decoded and applied to the screen before focus leaves
                        // the field and the status line changes.
                        activity.applyProfile(AppHelpers.decodeDetail(Core.profile(bs)));
                        View milesView = activity.backupMiles;
                        if (milesView == null) {
                            g0.d_2.h("backupMiles");
                            throw null;
                        }

                        milesView.clearFocus();
                        TextView status = activity.status;
                        if (status == null) {
                            g0.d_2.h("status");
                            throw null;
                        }

                        String s;
                        // Exactly 0 means the whole state; any other parsed value is echoed back
                        // as a radius in miles.
                        if (doubleValue == 0.0D)  s = "The phone's own refresh covers the whole state.";
                        else {
                            EditText miles2 = activity.backupMiles;
                            if (miles2 == null) {
                                g0.d_2.h("backupMiles");
                                throw null;
                            }
                            s = "The phone's own refresh covers " + miles2.getText() + " miles around it.";
                        }
                        status.setText(s);
                    } else {
                        TextView status = activity.status;
                        if (status == null) {
                            g0.d_2.h("status");
                            throw null;
                        }
                        status.setText("Miles as a number, 0 for the whole state");
                    }
                    return unit;
                }
            case 4:
                int unsetServer = SettingsActivity.UNSET;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                int bufferSize = 8;
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);

                // The message is tag byte 22, a 4-byte little-endian length, then the server text
                // in charset j0.a_2.a; for a 9-byte address that is 1 + 4 + 9 = 14 bytes.
                stream.write(22);
                EditText serverField = activity.server;
                if (serverField == null) {
                    g0.d_2.h("server");
                    throw null;
                }

                String s = serverField.getText().toString();
                g0.d_2.e("v", s);

                byte[] bytes = s.getBytes(j0.a_2.a);
                g0.d_2.d("getBytes(...)", bytes);

                int length = bytes.length;
                buffer.clear();
                buffer.putInt(length);
                // putInt fills only the first 4 of the buffer's 8 bytes, so only those are
                // written.
                stream.write(buffer.array(), 0, 4);
                stream.write(bytes, 0, bytes.length);
                byte[] bs = stream.toByteArray();
                g0.d_2.d("toByteArray(...)", bs);

                activity.applyProfile(AppHelpers.decodeDetail(Core.profile(bs)));

                View serverView = activity.server;
                if (serverView == null) {
                    g0.d_2.h("server");
                    throw null;
                }

                serverView.clearFocus();
                TextView status = activity.status;
                if (status == null) {
                    g0.d_2.h("status");
                    throw null;
                }
                EditText serverField2 = activity.server;
                if (serverField2 == null) {
                    g0.d_2.h("server");
                    throw null;
                }
                Editable text = serverField2.getText();
                g0.d_2.d("getText(...)", text);
                String s1;
                // When j0.f_2.J holds for the field, the status names the default host; otherwise
                // it repeats what was typed.
                if (j0.f_2.J(text)) {
                    s1 = "Updates come from updates.example.";
                } else {
                    EditText serverField3 = activity.server;
                    if (serverField3 == null) {
                        g0.d_2.h("server");
                        throw null;
                    }
                    s1 = "Updates come from " + serverField3.getText() + ".";
                }

                status.setText(s1);
                return unit;
            case 5:
                int unsetImport = SettingsActivity.UNSET;
                // Lets the user pick any openable file; the result comes back to the activity
                // under request code 1.
                Intent intent = (new Intent("android.intent.action.OPEN_DOCUMENT")).addCategory("android.intent.category.OPENABLE").setType("*/*");

                activity.startActivityForResult(intent, 1);
                return unit;
            case 6:
                int unsetPrices = SettingsActivity.UNSET;
                g0.d_2.e("context", activity);
                // Drops the stored "keys" entry of hidden prices; apply() writes the change in the
                // background.
                activity.getSharedPreferences("hidden-prices", 0).edit().remove("keys").apply();
                return unit;
            case 7:
                int unsetMapApp = SettingsActivity.UNSET;
                // The chosen app goes to SettingsUpdateHandler mode 2.
                AppHelpers.pickMapApp(activity, new SettingsUpdateHandler(activity, 2));
                return unit;
            case 8:
                EditText zipField = activity.homeZip;
                if (zipField == null) {
                    g0.d_2.h("homeZip");
                    throw null;
                } else {
                    // The ZIP is the field text passed through j0.f_2.V.
                    String zip = j0.f_2.V(zipField.getText().toString()).toString();
                    EditText milesField = activity.homeMiles;
                    if (milesField == null) {
                        g0.d_2.h("homeMiles");
                        throw null;
                    }

                    Double d = j0.l_2.v(milesField.getText().toString());
                    if (d != null) {
                        // Miles must parse and be above 0. Zero, negatives and NaN fail this test,
                        // become null and end at the "above 0" message.
                        if (!(d.doubleValue() > 0.0D)) {
                            d = null;
                        }
                        if (d != null) {
                            double doubleValue = (double) d;
                            Pattern pattern = Pattern.compile("\\d{5}");
                            g0.d_2.d("compile(...)", pattern);
                            g0.d_2.e("input", zip);
                            // Exactly five digits: "02139" passes, while "2139" or "02139-1234"
                            // shows the ZIP message and stops.
                            if (!pattern.matcher(zip).matches()) {
                                activity.showHome("\nA ZIP code is 5 digits");
                                return unit;
                            }

                            TextView homeText = activity.homeText;
                            if (homeText == null) {
                                g0.d_2.h("homeText");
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
                    g0.d_2.h("mapsText");
                    throw null;
                } else {
                    mapsText.setText("Asking the server which maps it has…");
                    // SettingsLoader mode 0 fetches the map list in the background after the
                    // waiting text is set.
                    ViewHelpers.executor.execute(new SettingsLoader(activity, 0));
                    return unit;
                }
            case 10:
                int unsetMaps = SettingsActivity.UNSET;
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
                int unsetSave = SettingsActivity.UNSET;
                // The profile message is tag byte 2, the basis key, the count and keys of checked
                // deal types, then the discount count and each discount's rank, brand name and
                // price. With one checked type and no discounts it holds 2, basis, 1, type key, 0.
                ByteWriter writer = new ByteWriter();
                writer.bytes.write(2);
                List basisOptions = activity.basisOptions;

                AdapterView basisSpinner = activity.basis;
                if (basisSpinner == null) {
                    g0.d_2.h("basis");
                    throw null;
                }
                // basisOptions must match the spinner's positions; the first element of the
                // selected pair is written.
                writer.writeString((String) ((w.b_2) basisOptions.get(basisSpinner.getSelectedItemPosition())).a);
                Iterable dealTypes = activity.dealTypes;
                ArrayList selected = new ArrayList<>();

                int i1 = 0;
                // Deal types and checkboxes are paired by position, so boxes must hold one
                // CheckBox per deal type in the same order. A negative index means the counter
                // wrapped, and that throws.
                for (Object o : dealTypes) {
                    int i2 = i1 + 1;
                    if (i1 < 0) {
                        x.i_2.x();
                        throw null;
                    }
                    w.b_2 pair = (w.b_2) o;
                    ArrayList boxes = activity.boxes;

                    if (boxes == null) {
                        g0.d_2.h("boxes");
                        throw null;
                    }
                    if (((CheckBox) boxes.get(i1)).isChecked()) selected.add(o);
                    i1 = i2;
                }

                ArrayList names = new ArrayList<>(x.j_2.y(selected));
                // Only the first element of each checked pair, its key, is written.
                for (Object o : selected) names.add((String) ((w.b_2) o).a);

                writer.writeInt(names.size());
                for (Object o : names) writer.writeString((String) o);
                writer.writeInt(activity.discounts.size());
                for (Object o : activity.discounts) {
                    StoreBrand discount = (StoreBrand) o;
                    writer.writeInt(discount.rank);
                    writer.writeString(discount.brandName);
                    writer.writeDouble(discount.price);
                }
                // Core's reply to the encoded profile goes to saveProfile before the status
                // confirms it.
                activity.saveProfile(Core.profile(writer.toBytes()));
                TextView savedStatus = activity.status;
                if (savedStatus == null) {
                    g0.d_2.h("status");
                    throw null;
                }
                savedStatus.setText("Saved: searches use these now.");
                return unit;
            default:
                // Any index above 12 shows "Updating…" and then runs SettingsLoader mode 1 in the
                // background.
                TextView updateText = activity.updateText;
                if (updateText == null) {
                    g0.d_2.h("updateText");
                    throw null;
                } else {
                    updateText.setText("Updating…");
                    ViewHelpers.executor.execute((new SettingsLoader(activity, 1)));
                    return unit;
                }
        }
    }
}
