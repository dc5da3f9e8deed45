/*
 * Turns each main-screen control into one numbered action that run() carries out against the
 * shared MainActivity. The index picks the branch: pick a file, save or track the last search,
 * open dialogs and menus for product types and sort order, search near the map, switch drawing
 * modes, undo and redo shapes, zoom, and reset filters. Every branch reads or writes the
 * activity's fields directly and returns Unit.INSTANCE. Work that needs the network is sent to the
 * activity's executor. Work that needs user input is handed to dialog listeners that receive the
 * same activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.ixvalia.app.MainActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory.CameraPositionUpdate;
import org.maplibre.android.camera.CameraUpdateFactory.ZoomUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * One instance is built per control, and the index fixes which action run() performs.
 */
public final class MainActions implements Function0 {
    /**
     * Values 0 to 22 select a branch in run(). Any other value falls to the default branch, which
     * toggles the panel.
     */
    public final int index;
    public final MainActivity activity;

    public MainActions(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.index) {
            case 0:
                {
                    // Lets the user pick any openable document of any type. The result comes back
                    // to the activity under request code 1.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    activity.startActivityForResult(intent, 1);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // lastSearch stays null until a search has run, so saving is refused and a
                    // hint is shown instead.
                    byte[] query = activity.lastSearch;
                    if (query == null) {
                        activity.status.setText("Search first, then save it");
                    } else {
                        EditText name = new EditText(activity);
                        name.setHint("Name");
                        // The name field is filled in ahead of time with the current search words.
                        name.setText(activity.words.getText());
                        // Each pair holds a label shown in the spinner and a key. For example, "A
                        // drop of 10%" maps to "drop", and "No alert" maps to an empty key.
                        List alerts = CollectionsKt.listOf(new Pair[]{new Pair("No alert", ""), new Pair("A new low", "new_low"),
                                new Pair("A drop of 10%", "drop"), new Pair("New matches", "new_match"),
                                new Pair("The cheapest store changes", "follow_cheapest")});
                        Spinner spinner = new Spinner(activity);
                        // The spinner labels are read from the pairs in list order, so a spinner
                        // position lines up with the same index in alerts.
                        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alerts, 10));
                        Iterator iterator = alerts.iterator();
                        while (iterator.hasNext()) {
                            labels.add((String) ((Pair) iterator.next()).getFirst());
                        }
                        spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, labels));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Save search");
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.addView(name);
                        layout.addView(spinner);
                        // The save listener gets the name field, the query bytes, the alert pairs
                        // and the spinner, so it can read what was chosen when Save is pressed.
                        builder.setView(layout).setPositiveButton("Save", new DialogClickListener3(name, query, alerts, spinner, activity))
                                .setNegativeButton("Cancel", null).show();
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    byte[] query = activity.lastSearch;
                    if (query == null) {
                        activity.status.setText("Search an area first, then track it");
                    } else {
                        String words = activity.words.getText().toString();
                        // Blank search words give the default name "This area". PacketWriter puts
                        // the stored query bytes into the track request.
                        AppHelpers.showTrackDialog(activity, "Track this area", StringsKt.isBlank(words) ? "This area" : words,
                                new StatusCallback(activity, 7), new PacketWriter(0, query));
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                activity.showMenu();
                return Unit.INSTANCE;
            case 4:
                // Switches the map to pin drawing.
                activity.setDrawMode(DrawMode.PIN);
                return Unit.INSTANCE;
            case 5:
                {
                    // checked is built in the same order that productTypes is iterated. Each flag
                    // says whether that type's id is already in selectedTypes.
                    Object types = activity.productTypes;
                    ArrayList checkedList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) types, 10));
                    for (Iterator iterator = ((Iterable) types).iterator(); iterator.hasNext();) {
                        SpinnerOption type = (SpinnerOption) iterator.next();
                        checkedList.add(Boolean.valueOf(activity.selectedTypes.contains(type.value)));
                    }
                    boolean[] checked = CollectionsKt.toBooleanArray(checkedList);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Product types");
                    ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) types, 10));
                    Iterator iterator = ((Iterable) types).iterator();
                    while (iterator.hasNext()) {
                        names.add(MainActivity.typeLabel((SpinnerOption) iterator.next()));
                    }
                    // The same checked array goes to the multi-choice listener and to the OK
                    // listener, so ticks made in the dialog are the values OK reads. "All types"
                    // runs MainDialogClickListener branch 2, which clears the selection.
                    builder.setMultiChoiceItems((CharSequence[]) names.toArray(new String[0]), checked, new MultiChoiceListener(checked, 0))
                            .setPositiveButton("OK", new DialogActionListener2(activity, types, checked, 2))
                            .setNeutralButton("All types", new MainDialogClickListener(activity, 2)).setNegativeButton("Cancel", null).show();
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    PopupMenu menu = new PopupMenu(activity, activity.sortButton);
                    // The price per 100mg THC sort is only offered when just edibles and drinks are selected
                    boolean onlyEdibles = true;
                    // With no type selected, the filter does not count as edibles only, so the
                    // per-100mg sort stays hidden.
                    if (activity.selectedTypes.isEmpty()) {
                        onlyEdibles = false;
                    } else {
                        Iterator types = activity.selectedTypes.iterator();
                        while (types.hasNext()) {
                            String type = (String) types.next();
                            if (!Intrinsics.areEqual(type, "Edibles") && !Intrinsics.areEqual(type, "Drinks")) {
                                onlyEdibles = false;
                                break;
                            }
                        }
                    }
                    // i grows even for an option that is skipped. Each menu item id therefore
                    // matches its position in SORT_OPTIONS.
                    Iterator iterator = MainActivity.SORT_OPTIONS.iterator();
                    int i = 0;
                    while (iterator.hasNext()) {
                        Triple option = (Triple) iterator.next();
                        String label = (String) option.getFirst();
                        String key = (String) option.getSecond();
                        if (!Intrinsics.areEqual(key, "price_per_100mg_thc") || onlyEdibles) {
                            Menu items = menu.getMenu();
                            // The sort in use gets a check mark in front of its label.
                            if (Intrinsics.areEqual(key, activity.sortKey)) {
                                label = "\u2713 " + label;
                            }
                            items.add(0, i, i, label);
                        }
                        i++;
                    }
                    menu.setOnMenuItemClickListener(new MenuSelectListener(activity));
                    menu.show();
                    return Unit.INSTANCE;
                }
            case 7:
                // Flips the toggle and applies it. A search is rerun only if one has already been
                // made.
                activity.toggleState ^= true;
                activity.applyToggleState();
                if (activity.lastSearch != null) {
                    activity.search();
                }
                return Unit.INSTANCE;
            case 8:
                {
                    MapLibreMap map = activity.map;
                    CameraPosition position;
                    LatLng target;
                    // The target is only read when a map exists and its camera position is not
                    // null. Otherwise no center is sent.
                    if (map != null && (position = map.getCameraPosition()) != null) {
                        target = position.target;
                    } else {
                        target = null;
                    }
                    ByteWriter writer = new ByteWriter();
                    // The request starts with the text of the where field, followed by the center
                    // data.
                    writer.writeString(activity.where.getText().toString());
                    // A flag byte, then the map center when there is one
                    if (target != null) {
                        writer.bytes.write(1);
                        writer.writeDouble(target.getLatitude());
                        writer.writeDouble(target.getLongitude());
                    } else {
                        writer.writeInt(0);
                    }
                    byte[] request = writer.toByteArray();
                    // The status is set before the task is handed to the executor, so the message
                    // shows while DataLoadTask runs.
                    activity.status.setText("Finding\u2026");
                    activity.executor.execute(new DataLoadTask(request, activity, 0));
                    return Unit.INSTANCE;
                }
            case 9:
                activity.search();
                return Unit.INSTANCE;
            case 10:
                activity.setDrawMode(DrawMode.SHAPE);
                return Unit.INSTANCE;
            case 11:
                activity.setDrawMode(DrawMode.FREEHAND);
                return Unit.INSTANCE;
            case 12:
                // From EDIT the mode goes to MOVE. From any other mode it goes to EDIT.
                activity.setDrawMode(activity.drawMode != DrawMode.EDIT ? DrawMode.EDIT : DrawMode.MOVE);
                return Unit.INSTANCE;
            case 13:
                {
                    ArrayDeque undo = activity.undoStack;
                    // An empty undo stack makes this a no-op.
                    Pair state = (Pair) (!undo.isEmpty() ? undo.removeLast() : null);
                    if (state != null) {
                        // Before an older state is restored, the current pin and shape points are
                        // pushed to redo, so the step can be repeated.
                        activity.redoStack.addLast(new Pair(activity.pin, CollectionsKt.toList(activity.shapePoints)));
                        activity.restoreState(state);
                    }
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    ArrayDeque redo = activity.redoStack;
                    Pair state = (Pair) (!redo.isEmpty() ? redo.removeLast() : null);
                    if (state != null) {
                        // This mirrors undo: the current state goes onto undo before the redone
                        // state is restored.
                        activity.undoStack.addLast(new Pair(activity.pin, CollectionsKt.toList(activity.shapePoints)));
                        activity.restoreState(state);
                    }
                    return Unit.INSTANCE;
                }
            case 15:
                // Clears the drawing, the pin and the points, returns to MOVE mode, redraws, and
                // empties the results.
                activity.clearDrawing();
                activity.pin = null;
                activity.shapePoints.clear();
                activity.setDrawMode(DrawMode.MOVE);
                activity.redrawOverlays();
                activity.setResults(EmptyList.INSTANCE);
                return Unit.INSTANCE;
            case 16:
                {
                    MapLibreMap map = activity.map;
                    if (map != null) {
                        // Does nothing when no map exists yet.
                        map.animateCamera(new ZoomUpdate(0));
                    }
                    return Unit.INSTANCE;
                }
            case 17:
                {
                    MapLibreMap map = activity.map;
                    if (map != null) {
                        map.animateCamera(new ZoomUpdate(1));
                    }
                    return Unit.INSTANCE;
                }
            case 18:
                activity.recenter();
                return Unit.INSTANCE;
            case 19:
                // Resets every filter, the sale switch and the size field, then refreshes the
                // filter label.
                activity.filters.clear();
                activity.onSale.setChecked(false);
                activity.size.setText("");
                activity.updateFiltersLabel();
                return Unit.INSTANCE;
            case 20:
                // Hides the panel before searching.
                activity.setPanelVisible(false);
                activity.search();
                return Unit.INSTANCE;
            case 21:
                {
                    MapLibreMap map = activity.map;
                    if (map != null) {
                        // Passes a fixed CameraState to the map when a map exists.
                        map.animateCamera(new CameraPositionUpdate(null, 0.0, -1.0, -1.0, -1.0, -1.0, -1.0, null));
                    }
                    return Unit.INSTANCE;
                }
            case 22:
                activity.showMenu();
                return Unit.INSTANCE;
            default:
                // Shows the panel when it is hidden, and hides it in every other case.
                activity.setPanelVisible(activity.panel.getVisibility() != View.VISIBLE);
                return Unit.INSTANCE;
        }
    }
}
