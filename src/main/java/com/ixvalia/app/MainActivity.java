/*
 * The launcher screen: search box with suggestions, filters, sort and product types, the map with
 * its pin and shapes, and the result cards. It mostly holds state and wires views to the app.ui
 * listener and task classes. onCreate starts AppTask 1 (open the data, schedule UpdateJob), whose
 * LoadCompleteTask asks the age question and the home ZIP and offers states to download.
 */
package com.ixvalia.app;

import static app.ui.ViewHelpers.createButton;
import static app.ui.ViewHelpers.createEditText;
import static app.ui.ViewHelpers.createFormColumn;
import static app.ui.ViewHelpers.createLabel;
import static app.ui.ViewHelpers.createNavBar;
import static app.ui.ViewHelpers.createRow;
import static app.ui.ViewHelpers.dpToPx;
import static app.ui.ViewHelpers.styleCheckBox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.internal.Ref;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

import app.tasks.TaskRunnable;
import app.ui.ActivityTouchListener;
import app.ui.AppHelpers;
import app.ui.AppTask;
import app.ui.BackInvokedHandler;
import app.ui.BackgroundTask;
import app.ui.ByteReader;
import app.ui.CheckChangeHandler;
import app.ui.CheckedListValue;
import app.ui.ChoiceSpinner;
import app.ui.CoordinatesResult;
import app.ui.DataLoadTask;
import app.ui.StorePoint;
import app.ui.DrawMode;
import app.ui.FilterTextWatcher;
import app.ui.FilterToggleListener;
import app.ui.FirstDrawListener;
import app.ui.FlagValue;
import app.ui.FocusDismissListener;
import app.ui.KeptRecord;
import app.ui.MainActions;
import app.ui.OfferRow;
import app.ui.PlaceInfo;
import app.ui.ScrollListener;
import app.ui.SearchRequest;
import app.ui.SearchTextWatcher;
import app.ui.SizeFilterToggle;
import app.ui.SpinnerOption;
import app.ui.SpinnerSelectionListener;
import app.ui.StatusCallback;
import app.ui.StoreMenuClickListener;
import app.ui.StringValue;
import app.ui.SuggestionClickListener;
import app.ui.UpdateChecker;
import app.ui.ViewHelpers;

/**
 * Builds the whole search screen in code in onCreate, then serves as shared state for the listener
 * and task objects it creates, most of which are handed this activity and read or write its public
 * fields. A search flows like this: buildSearchRequest turns the words, filters, chosen types,
 * sort and a center point into a byte request; runSearch queues it on the single-thread executor;
 * setResults later replaces the cards, which addResultCards shows twenty at a time. Map drawing
 * keeps the pin and shape corners in fields, pushes a copy onto undoStack before each change, and
 * sends them as GeoJSON to style sources named area, stroke, handles, state and stores. Lifecycle
 * callbacks forward to mapView only once it exists.
 */
public final class MainActivity extends Activity {
    /** The deal forms offered as chips on the Deals screen. */
    public static final List<String> dealKinds = List.of("Flower", "Pre-rolls", "Vapes", "Edibles", "Drinks", "Concentrates");
    /**
     * A second name for dealKinds that refers to the same list object, so both give the same six
     * kinds.
     */
    public static final List Companion = dealKinds;
    /** Label, sort key and descending flag; a menu item's id is its index here. */
    public static final List<Triple> SORT_OPTIONS = List.of(
        new Triple("Best match", "", false),
        new Triple("Price", "price", false),
        new Triple("Price per gram", "perGram", false),
        new Triple("Closest", "distance", false),
        new Triple("Biggest discount", "discount", true),
        new Triple("Price per 100mg THC", "price_per_100mg_thc", false));
    /**
     * A second name for SORT_OPTIONS, holding the same list.
     */
    public static final List<Triple> sortOptions = SORT_OPTIONS;
    /**
     * Maps each two-letter code to its full name, filled once by the static block; LinkedHashMap
     * keeps the order in which the names are listed.
     */
    public static final Map<String, String> statesByCode = new LinkedHashMap<>();

    static {
        // Each comma-separated entry is a two-letter code, one space, then the name; a name may
        // contain spaces because only the first three characters are split off.
        String names = "AK Alaska,AL Alabama,AR Arkansas,AZ Arizona,CA California,CO Colorado,CT Connecticut,"
            + "DC District of Columbia,DE Delaware,FL Florida,GA Georgia,HI Hawaii,IA Iowa,ID Idaho,IL Illinois,"
            + "IN Indiana,KS Kansas,KY Kentucky,LA Louisiana,MA Massachusetts,MD Maryland,ME Maine,MI Michigan,"
            + "MN Minnesota,MO Missouri,MS Mississippi,MT Montana,NC North Carolina,ND North Dakota,NE Nebraska,"
            + "NH New Hampshire,NJ New Jersey,NM New Mexico,NV Nevada,NY New York,OH Ohio,OK Oklahoma,OR Oregon,"
            + "PA Pennsylvania,RI Rhode Island,SC South Carolina,SD South Dakota,TN Tennessee,TX Texas,UT Utah,"
            + "VA Virginia,VT Vermont,WA Washington,WI Wisconsin,WV West Virginia,WY Wyoming";
        // substring(0, 2) takes the code and substring(3) skips the space, so "DC District of
        // Columbia" maps DC to District of Columbia.
        for (String entry : names.split(",")) statesByCode.put(entry.substring(0, 2), entry.substring(3));
    }

    /**
     * Has one thread, so data opening, searches, imports, state reads and place lookups queued
     * here run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A separate single thread, used in the shown code only for the pin check-in in onMapClick, so
     * that check-in does not wait behind searches queued on executor.
     */
    public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs posted work on the main looper's thread, which is where views may be changed.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int suggestionRequest;

    /**
     * status and statusView are set to the same label in onCreate.
     */
    public TextView status, statusView, filtersButton, sortButton, typeButton, toggleButton, milesField;
    /**
     * words and wordsField hold the same search box, and size and sizeField hold the same grams
     * field.
     */
    public EditText words, wordsField, where, size, sizeField;
    /**
     * These are two different check boxes: onSale is in the main row and reports through
     * CheckChangeHandler, while onSaleCheckBox is in the filter panel and goes through
     * FilterToggleListener with the onSale key.
     */
    public CompoundButton onSale, onSaleCheckBox;
    public LinearLayout panel, panelChips, cardsBox;
    public ScrollView scroller;
    public FrameLayout mapBox;
    public ChoiceSpinner stateMenu;

    /**
     * Maps filter keys to values for the next request; applyToggleState writes openNow here.
     * buildSearchRequest copies this map, so a request that is already built does not change when
     * the filters are edited later.
     */
    public final LinkedHashMap filters = new LinkedHashMap();
    /**
     * A copy of filters taken when the panel opens; restorePanelSnapshot puts it back.
     */
    public LinkedHashMap panelSnapshot;
    /**
     * Starts empty and is pointed at itemsByName by updateTypeLabel.
     */
    public Map filterOptions = Collections.emptyMap();
    public LinkedHashMap itemsByName = new LinkedHashMap();
    /**
     * The chosen product type values. An empty list means all types, and then no types entry is
     * added to the request.
     */
    public List selectedTypes = Collections.emptyList();
    public List productTypes = Collections.emptyList(), productTypeOptions = Collections.emptyList();
    public List sizeOptions = Collections.emptyList();
    /**
     * Holds sizes in grams as Double values; rebuildPanel checks a size box when its parsed option
     * value is in this set.
     */
    public final Set selectedSizes = new LinkedHashSet();
    public int selectedSizeCount;
    /**
     * Holds the second element of a SORT_OPTIONS entry; the empty key is Best match and sends an
     * empty sort string.
     */
    public String sortKey = "";
    public boolean sortDescending, toggleState, searchPending;
    /**
     * requestBytes and lastSearch get the request each time runSearch is called, and requestBytes
     * is what onSaveInstanceState keeps; pendingRequest receives that saved request when the
     * activity is recreated.
     */
    public byte[] requestBytes, lastSearch, pendingRequest;
    public List<String> pendingResults = Collections.emptyList();

    /**
     * Entries pushed onto undoStack here are Pairs of the pin, which may be null, and a copy of
     * the corner list taken before a change; restoreState accepts such a Pair.
     */
    public final ArrayDeque undoStack = new ArrayDeque(), redoStack = new ArrayDeque();
    public LatLng pin;
    /**
     * Holds the corners in the order they were added; updateMapFeatures draws three or more as a
     * closed polygon and two as a line.
     */
    public final ArrayList<LatLng> shapePoints = new ArrayList<>();
    public DrawMode drawMode = DrawMode.MOVE;
    /**
     * The index of the corner being dragged in edit mode, or -1 when no corner is grabbed.
     */
    public int dragIndex = -1;

    /**
     * map is set to mapLibreMap each time setSource runs while a map exists.
     */
    public MapLibreMap map;
    public MapLibreMap mapLibreMap;
    public MapView mapView;
    public Bundle savedInstanceState;
    public CameraPosition savedCamera;
    /**
     * Track whether the activity is between onStart and onStop, and between onResume and onPause.
     */
    public boolean started, resumed;

    /**
     * Holds OfferRow results; cardTexts caches each card's formatted text by index, and an entry
     * stays null until that card is first built.
     */
    public List cards = Collections.emptyList();
    public CharSequence[] cardTexts = new CharSequence[0];
    /**
     * -1 means no card is highlighted; setResults resets it to -1.
     */
    public int highlightedCard = -1;
    public List storeResults = Collections.emptyList();

    /**
     * Created on the first panel open on Android 13 or later and then reused, so the same object
     * that was registered can be unregistered.
     */
    private BackInvokedHandler backHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Keeps a request that was saved before the activity was recreated.
        if (savedInstanceState != null) pendingRequest = savedInstanceState.getByteArray("request");

        // Search words, with suggestions from Core.suggest while typing.
        words = wordsField = createEditText(this, "Search products, brands, stores", "", InputType.TYPE_CLASS_TEXT);
        // Starts empty; SearchTextWatcher is given this adapter and the popup it fills.
        ArrayAdapter suggestions = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList());
        ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAdapter(suggestions);
        popup.setAnchorView(words);
        // One flag object is handed to both the item click listener and the text watcher, so a
        // value set by one is visible to the other.
        Ref.BooleanRef picking = new Ref.BooleanRef();
        popup.setOnItemClickListener(new SuggestionClickListener(picking, words, suggestions, popup));
        words.setOnFocusChangeListener(new FocusDismissListener(popup));
        words.addTextChangedListener(new SearchTextWatcher(picking, this, popup, suggestions, words));

        where = createEditText(this, "City or ZIP", "", InputType.TYPE_CLASS_TEXT);
        // The same StatusCallback, with mode 3, is given to both the spinner and its selection
        // listener.
        StatusCallback statePicked = new StatusCallback(this, 3);
        ChoiceSpinner states = new ChoiceSpinner(this, statePicked);
        states.setOnItemSelectedListener(new SpinnerSelectionListener(this, states, statePicked));
        stateMenu = states;
        // Each MainActions is given this activity and an action number; showMenu passes its menu
        // item ids to the same class.
        typeButton = createButton(this, "All types", false, new MainActions(this, 5));
        sortButton = createButton(this, "Sort", false, new MainActions(this, 6));
        filtersButton = createButton(this, "Filters", false, new MainActions(this, 23));
        toggleButton = createButton(this, "Open now: off", false, new MainActions(this, 7));
        onSale = new CheckBox(this);
        onSale.setText("On sale");
        styleCheckBox(this, (CheckBox) onSale);
        onSale.setOnCheckedChangeListener(new CheckChangeHandler(1, this));

        // The hidden filter panel.
        size = sizeField = createEditText(this, "Size in grams", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Each watcher is bound to one filter key: sizeG here and maxPrice below.
        size.addTextChangedListener(new FilterTextWatcher(this, "sizeG"));
        EditText maxPrice = createEditText(this, "Max price", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        maxPrice.addTextChangedListener(new FilterTextWatcher(this, "maxPrice"));
        // Starts at 25, and buildSearchRequest also uses 25 when this text is not a number, so an
        // emptied field still searches within 25 miles.
        milesField = createEditText(this, "Miles around", "25", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        onSaleCheckBox = new CheckBox(this);
        onSaleCheckBox.setText("Only prices on sale");
        // Mode 2 with the key onSale; rebuildPanel uses mode 1 with a type option instead of a
        // key.
        onSaleCheckBox.setOnCheckedChangeListener(new FilterToggleListener(this, "onSale", 2));
        panelChips = new LinearLayout(this);
        panelChips.setOrientation(LinearLayout.VERTICAL);
        panel = createFormColumn(this, createRow(this, size, maxPrice, milesField), onSaleCheckBox, panelChips,
            createRow(this, createButton(this, "Reset", false, new MainActions(this, 19)),
                createButton(this, "Apply", true, new MainActions(this, 20))));
        // Stays hidden until setPanelVisible(true), which also takes the filter snapshot.
        panel.setVisibility(View.GONE);

        status = statusView = createLabel(this, null, 3);
        mapBox = new FrameLayout(this);
        mapBox.setOnTouchListener(new ActivityTouchListener(this));
        cardsBox = new LinearLayout(this);
        cardsBox.setOrientation(LinearLayout.VERTICAL);

        // The rows are stacked top to bottom in argument order; the map box, the zoom row and the
        // cards are added after the status label.
        LinearLayout content = createFormColumn(this,
            createRow(this, words, createButton(this, "Search", true, new MainActions(this, 9))),
            createRow(this, where, createButton(this, "Find", false, new MainActions(this, 8)), stateMenu),
            createRow(this, typeButton, sortButton, filtersButton),
            createRow(this, onSale, toggleButton, createButton(this, "More", false, new MainActions(this, 3))),
            panel,
            createRow(this, createButton(this, "Pin", false, new MainActions(this, 4)),
                createButton(this, "Shape", false, new MainActions(this, 10)),
                createButton(this, "Draw", false, new MainActions(this, 11)),
                createButton(this, "Edit", false, new MainActions(this, 12))),
            createRow(this, createButton(this, "Undo", false, new MainActions(this, 13)),
                createButton(this, "Redo", false, new MainActions(this, 14)),
                createButton(this, "Clear", false, new MainActions(this, 15)),
                createButton(this, "Home", false, new MainActions(this, 18))),
            status);
        // The map frame has a fixed height of 320 dp.
        content.addView(mapBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 320)));
        content.addView(createRow(this, createButton(this, "\u2212", false, new MainActions(this, 17)),
            createButton(this, "+", false, new MainActions(this, 16)),
            createButton(this, "North up", false, new MainActions(this, 21))));
        content.addView(cardsBox);
        scroller = new ScrollView(this);
        scroller.addView(content);
        scroller.setOnScrollChangeListener(new ScrollListener(this));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createNavBar(this));
        // A zero height with weight 1 lets the scroller fill all the height left under the nav
        // bar.
        root.addView(scroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(root);
        // These need the buttons to exist; since sortKey starts empty, the sort button reads
        // "Sort: Best match".
        updateSortLabels();
        updateFiltersLabel();

        // The map is created after the first frame; the data opens on the executor.
        getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(new FirstDrawListener(this));
        executor.execute(new AppTask(this, 1));
        // A search reopened from the Saved screen runs once the data is open (same executor).
        byte[] request = getIntent().getByteArrayExtra("request");
        // runSearch also sets requestBytes, so this request is the one onSaveInstanceState keeps.
        if (request != null) runSearch(request);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newer intent instead of the one that launched the activity.
        setIntent(intent);
        byte[] request = intent.getByteArrayExtra("request");
        if (request != null) runSearch(request);
        // The update notice tapped while the app runs: as at a cold start, the extra is consumed
        // and the update is offered with its download.
        if (intent.getBooleanExtra("install-update", false)) {
            intent.removeExtra("install-update");
            // Runs on its own new thread, not on executor, so it does not wait behind queued
            // searches.
            new Thread(new UpdateChecker(this, 0)).start();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        // mapView is null until the map is created, and these forwards are skipped until then.
        if (mapView != null) mapView.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (mapView != null) mapView.onResume();
    }

    @Override
    public final void onPause() {
        // The flag is cleared and the map paused before super.onPause runs.
        resumed = false;
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public final void onStop() {
        started = false;
        if (mapView != null) mapView.onStop();
        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a request that has already been run is saved; onCreate reads it back into
        // pendingRequest.
        if (requestBytes != null) outState.putByteArray("request", requestBytes);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the state pack picked by MainActions 0.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            status.setText("Importing\u2026");
            // The import is queued on executor, so it runs in order with searches and data
            // opening.
            executor.execute(new TaskRunnable((Object) this, data.getData(), 7));
        }
    }

    @Override
    protected final void onDestroy() {
        // shutdown lets tasks that are already queued run to the end but rejects any new
        // submission.
        executor.shutdown();
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    // ---- searching ----

    public final void search() {
        startSearch();
    }

    /** Builds a request from the words, filters, sort and the pin, shape or map center. */
    public final void startSearch() {
        // Passing null makes the center come from the pin, the shape or the map camera.
        runSearch(buildSearchRequest(null));
    }

    /** The same request around the given point (a map tap), or as startSearch builds it with none. */
    public final byte[] buildSearchRequest(LatLng at) {
        // The center is chosen in this order: the given point, the pin, the mean of the shape
        // corners, the camera target, and finally the home coordinates saved in preferences.
        LatLng center = at != null ? at : pin;
        // This is a plain mean of the latitudes and of the longitudes, not an area centroid:
        // corners (40, -75) and (42, -73) give (41, -74).
        if (center == null && !shapePoints.isEmpty()) {
            double lat = 0, lon = 0;
            for (LatLng point : shapePoints) {
                lat += point.getLatitude();
                lon += point.getLongitude();
            }
            center = new LatLng(lat / shapePoints.size(), lon / shapePoints.size());
        }
        if (center == null && mapLibreMap != null && mapLibreMap.getCameraPosition() != null) {
            center = mapLibreMap.getCameraPosition().target;
        }
        // The roads preferences hold the home latitude and longitude; when none were saved, NaN is
        // passed to the scope unchanged.
        SharedPreferences home = getSharedPreferences("roads", MODE_PRIVATE);
        CoordinatesResult scope = center != null ? new CoordinatesResult(center.getLatitude(), center.getLongitude())
            : new CoordinatesResult(home.getFloat("lat", Float.NaN), home.getFloat("lon", Float.NaN));
        Double miles = kotlin.text.StringsKt.toDoubleOrNull(milesField.getText().toString());
        // Works on a copy, so adding text and types here leaves the filters field unchanged.
        LinkedHashMap request = new LinkedHashMap(filters);
        String text = words.getText().toString().trim();
        if (!text.isEmpty()) request.put("text", new StringValue(text));
        if (!selectedTypes.isEmpty()) request.put("types", new CheckedListValue(new ArrayList(selectedTypes)));
        // sortKey "price" with sortDescending false gives "price:asc"; an empty key gives ""
        // whatever the flag is.
        String sort = sortKey.isEmpty() ? "" : sortKey + (sortDescending ? ":desc" : ":asc");
        return AppHelpers.encodeSearch(scope, new SearchRequest(miles != null ? miles : 25.0, sort, request), 500);
    }

    public final void runSearch(byte[] request) {
        // requestBytes and lastSearch get the same array.
        requestBytes = request;
        lastSearch = request;
        status.setText("Searching\u2026");
        // DataLoadTask runs on executor behind anything queued before it, such as the data opening
        // started in onCreate.
        executor.execute(new DataLoadTask(request, this, 1));
    }

    public final void setResults(List rows) {
        cards = rows;
        // A new cache sized to the rows, all null; removing the old views makes addResultCards
        // start again at index 0.
        cardTexts = new CharSequence[rows.size()];
        highlightedCard = -1;
        cardsBox.removeAllViews();
        addResultCards();
        // storeResults is reset to an empty list and the store dots are cleared along with it.
        updateStoreMarkers(storeResults = Collections.emptyList());
    }

    /** Adds the next 20 cards; ScrollListener calls it again near the bottom. */
    public final void addResultCards() {
        // The count of cards already shown is the next index, so each call continues where the
        // last one stopped: with 45 rows, calls show 0 to 19, then 20 to 39, then 40 to 44, and
        // further calls add nothing.
        int from = cardsBox.getChildCount();
        for (int i = from; i < Math.min(cards.size(), from + 20); i++) {
            OfferRow row = (OfferRow) cards.get(i);
            if (cardTexts[i] == null) {
                // The size text is the row's label if it has one, otherwise the weight such as "
                // 3.5 g", and nothing when the weight is NaN.
                String size = row.label.length() > 0 ? " " + row.label
                    : Double.isNaN(row.weightG) ? "" : " " + formatNumber(row.weightG) + " g";
                // For example, Gummies with no label and weight NaN, price 12, shop Leaf in Town
                // at 2.34 mi gives "Gummies\n$12.00 at Leaf, Town (2.3 mi)".
                cardTexts[i] = String.format(Locale.US, "%s%s\n$%.2f at %s, %s (%.1f mi)",
                    row.name, size, row.effPrice, row.store, row.city, row.miles);
            }
            TextView card = createLabel(this, cardTexts[i].toString(), 2);
            card.setPadding(dpToPx(this, 8), dpToPx(this, 8), dpToPx(this, 8), dpToPx(this, 8));
            // The highlighted card gets its own fill color; every card gets the default border
            // color.
            card.setBackground(ViewHelpers.buildDefaultDrawable(this, i == highlightedCard ? -1642263 : 0,
                ViewHelpers.getBorderColor(), 0, 4));
            // The listener mode is 0 for the highlighted card and 1 for the others.
            card.setOnClickListener(new StoreMenuClickListener(i == highlightedCard ? 0 : 1, this, row));
            cardsBox.addView(card);
        }
    }

    /**
     * Lowercases name|label, turns each run of characters other than a-z, 0-9 and | into one
     * space, then trims: "OG Kush|1/8 oz" gives "og kush|1 8 oz". Locale.ROOT keeps the
     * lowercasing the same on every device locale.
     */
    public static String normalizeSearchKey(OfferRow row) {
        return (row.name + "|" + row.label).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9|]+", " ").trim();
    }

    /** Up to two decimals, without trailing zeros: 3.5 gives "3.5", 28.0 gives "28". */
    public static String formatNumber(double value) {
        // %.2f rounds first, then the regex strips trailing zeros and a bare dot: 10.00 gives
        // "10", and 0.004 becomes "0.00" and then "0".
        String text = String.format(Locale.US, "%.2f", value);
        return text.replaceAll("\\.?0+$", "");
    }

    // ---- filters, types and sort ----

    public final String buildFiltersLabel() {
        // Counts keys, so openNow from the toggle counts as well: two keys give "Filters (2)".
        int count = filters.size();
        return count == 0 ? "Filters" : "Filters (" + count + ")";
    }

    public final void updateFiltersLabel() {
        filtersButton.setText(buildFiltersLabel());
    }

    public final void updateSortLabels() {
        for (Triple option : SORT_OPTIONS) {
            // The sort keys are distinct, so at most one option sets the text; a key not in the
            // list leaves the button text as it was.
            if (option.getSecond().equals(sortKey)) sortButton.setText("Sort: " + option.getFirst());
        }
    }

    public static String typeLabel(SpinnerOption option) {
        // Falls back to the value when the label is empty; a key above zero is shown as a count
        // with digit grouping, so label Flower with key 1234 gives "Flower (1,234)".
        String label = option.label.length() == 0 ? option.value : option.label;
        return option.key > 0 ? String.format(Locale.US, "%s (%,d)", label, option.key) : label;
    }

    public final void updateTypeLabel(List options) {
        // Both type lists are set to the same list object.
        productTypes = productTypeOptions = options;
        filterOptions = itemsByName;
        // Shows the chosen values joined by commas, such as "Vapes, Edibles".
        typeButton.setText(selectedTypes.isEmpty() ? "All types" : String.join(", ", selectedTypes));
    }

    public final void setSelectedTypes(List types, boolean search) {
        selectedTypes = types;
        updateTypeLabel(productTypeOptions);
        // Searches again only when a search has already been run, so choosing a type before any
        // search only changes the label.
        if (search && requestBytes != null) startSearch();
    }

    public final String selectedProductType() {
        // Gives the first chosen type, or null when all types are allowed.
        return selectedTypes.isEmpty() ? null : (String) selectedTypes.get(0);
    }

    /** The panel's chips: one per product type, and one per size once a type is picked. */
    public final void rebuildPanel() {
        // Clears the chips first, so opening the panel again does not stack duplicates.
        panelChips.removeAllViews();
        for (Object option : productTypeOptions) {
            CheckBox box = new CheckBox(this);
            box.setText(typeLabel((SpinnerOption) option));
            // A type box is checked when its value is among the chosen types.
            box.setChecked(selectedTypes.contains(((SpinnerOption) option).value));
            styleCheckBox(this, box);
            box.setOnCheckedChangeListener(new FilterToggleListener(this, option, 1));
            panelChips.addView(box);
        }
        // One SizeFilterToggle is shared by all the size boxes, and each box's lambda passes its
        // own index.
        SizeFilterToggle sizeToggle = new SizeFilterToggle(this, selectedSizes);
        for (int i = 0; i < sizeOptions.size(); i++) {
            SpinnerOption option = (SpinnerOption) sizeOptions.get(i);
            CheckBox box = new CheckBox(this);
            box.setText(option.value + " g");
            // The option text is parsed to a Double to match the entries in selectedSizes;
            // Double.parseDouble throws for text that is not a number.
            box.setChecked(selectedSizes.contains(Double.parseDouble(option.value)));
            styleCheckBox(this, box);
            // The lambda needs an effectively final copy of i.
            int index = i;
            box.setOnCheckedChangeListener((button, checked) -> sizeToggle.invoke(index, checked));
            panelChips.addView(box);
        }
    }

    public static void refreshChipColors(LinearLayout chipRow, MainActivity activity) {
        for (int i = 0; i < chipRow.getChildCount(); i++) {
            View chip = chipRow.getChildAt(i);
            // Only check boxes tagged with a ResultHandler are touched, and each handler gets that
            // box's current checked state.
            if (chip instanceof CheckBox && chip.getTag() instanceof app.ui.ResultHandler) {
                ((app.ui.ResultHandler) chip.getTag()).invoke(((CheckBox) chip).isChecked());
            }
        }
    }

    /** The "Open now" toggle is the openNow flag filter. */
    public final void applyToggleState() {
        // FlagValue.INSTANCE carries no data; the key being present is what adds it to the filters
        // count.
        if (toggleState) filters.put("openNow", FlagValue.INSTANCE);
        else filters.remove("openNow");
        toggleButton.setText(toggleState ? "Open now: on" : "Open now: off");
        updateFiltersLabel();
    }

    public final void setPanelVisible(boolean visible) {
        // Returns early when the panel is already in the requested state, so the snapshot is not
        // taken again and the back callback is not registered twice.
        if (visible == (panel.getVisibility() == View.VISIBLE)) return;
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Back while the panel is open drops the panel's changes.
            panelSnapshot = new LinkedHashMap(filters);
            // The chips are rebuilt on each opening, so they reflect the current type and size
            // options.
            rebuildPanel();
        }
        // OnBackInvokedDispatcher exists only from Android 13, so older versions skip the
        // callback.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) return;
        if (backHandler == null) backHandler = new BackInvokedHandler(this);
        OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
        if (visible) {
            // The callback is registered only while the panel is shown, so Back works as usual at
            // other times.
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backHandler);
        } else {
            dispatcher.unregisterOnBackInvokedCallback(backHandler);
        }
    }

    public final void restorePanelSnapshot() {
        // With no snapshot the filters stay as they are; in both cases the panel then closes and
        // the back callback is removed.
        if (panelSnapshot != null) {
            filters.clear();
            filters.putAll(panelSnapshot);
            updateFiltersLabel();
        }
        setPanelVisible(false);
    }

    public final void showMenu() {
        PopupMenu menu = new PopupMenu(this, sortButton);
        String[] labels = {"Import a state pack", "Save this search", "Track this area"};
        // Each item's id equals its label index, 0 to 2, and is handed to MainActions as its
        // action number.
        for (int i = 0; i < labels.length; i++) menu.getMenu().add(0, i, i, labels[i]);
        menu.setOnMenuItemClickListener(item -> {
            new MainActions(this, item.getItemId()).invoke();
            return true;
        });
        menu.show();
    }

    // ---- states ----

    public final void showDeals(String timing, Object states) {
        showStateResult(timing, states);
    }

    /** Shows how many states are on the phone and refreshes the state menu. */
    public final void showStateResult(String what, Object states) {
        // A Result.Failure carries an exception; its message replaces the status text, and the
        // state menu is not refreshed.
        if (states instanceof kotlin.Result.Failure) {
            status.setText(((kotlin.Result.Failure) states).exception.getMessage());
            return;
        }
        int count = ((List) states).size();
        // For example, what "updated" with two states gives "2 states on the phone, updated".
        status.setText(count + (count == 1 ? " state" : " states") + " on the phone, " + what);
        // The state menu reload runs on executor after this result.
        executor.execute(new app.ui.StateLoader(this, null, 1));
    }

    // ---- map ----

    /** Reads each downloaded state's outline from Core.shape and draws it into "state". */
    public final void drawStateBoundaries() {
        executor.execute(() -> {
            // Runs on executor; if listing the states fails, an empty collection is drawn, which
            // clears any old outlines.
            Object states = AppHelpers.decodeSnapshots(Core.states());
            List<Feature> lines = new ArrayList<>();
            if (!(states instanceof kotlin.Result.Failure)) {
                for (Object record : (List) states) {
                    // The request holds only the state code as a string.
                    app.ui.ByteWriter request = new app.ui.ByteWriter();
                    request.writeString(((KeptRecord) record).state);
                    Object reply = AppHelpers.unwrapReply(Core.shape(request.toByteArray()));
                    // A state whose shape reply fails is skipped, and the others are still drawn.
                    if (reply instanceof kotlin.Result.Failure) continue;
                    ByteReader reader = (ByteReader) reply;
                    String name = reader.readString();
                    List<Point> ring = new ArrayList<>();
                    // The reply is the name string, an int count, then that many pairs of doubles
                    // with latitude first.
                    for (int i = reader.buffer.getInt(); i > 0; i--) {
                        double lat = reader.buffer.getDouble();
                        // Point.fromLngLat takes longitude first, so the latitude is read into a
                        // variable before the longitude is read.
                        ring.add(Point.fromLngLat(reader.buffer.getDouble(), lat));
                    }
                    // The outline is drawn as a LineString from the points as they were returned,
                    // so nothing here closes the ring.
                    Feature line = Feature.fromGeometry(LineString.fromLngLats(ring));
                    line.addStringProperty("name", name);
                    lines.add(line);
                }
            }
            // setSource changes the map style, so it is run on the UI thread.
            runOnUiThread(() -> setSource("state", lines));
        });
    }

    /** Pushes the pin, the shape and its corner handles to the map. */
    public final void updateMapFeatures() {
        List<Feature> area = new ArrayList<>(), stroke = new ArrayList<>(), handles = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        for (LatLng point : shapePoints) points.add(Point.fromLngLat(point.getLongitude(), point.getLatitude()));
        // The polygon ring repeats the first point at the end to close it, as GeoJSON requires.
        if (points.size() >= 3) {
            List<Point> ring = new ArrayList<>(points);
            ring.add(points.get(0));
            area.add(Feature.fromGeometry(Polygon.fromLngLats(List.of(ring))));
        } else if (points.size() == 2) {
            stroke.add(Feature.fromGeometry(LineString.fromLngLats(points)));
        }
        // Corner handles appear only in EDIT and SHAPE modes.
        if (drawMode == DrawMode.EDIT || drawMode == DrawMode.SHAPE) {
            for (Point point : points) handles.add(Feature.fromGeometry(point));
        }
        // The pin is added to the handles in every mode.
        if (pin != null) handles.add(Feature.fromGeometry(Point.fromLngLat(pin.getLongitude(), pin.getLatitude())));
        // All three sources are set on every call, so empty lists clear shapes left from before.
        setSource("area", area);
        setSource("stroke", stroke);
        setSource("handles", handles);
    }

    public final void redrawOverlays() {
        updateMapFeatures();
    }

    /** One dot per store; stores the user visits often are drawn solid, others faint. */
    public final void updateStoreMarkers(List stores) {
        List<Feature> dots = new ArrayList<>();
        for (Object item : stores) {
            StorePoint store = (StorePoint) item;
            Feature dot = Feature.fromGeometry(Point.fromLngLat(store.lon, store.lat));
            dot.addStringProperty("name", store.name);
            dot.addNumberProperty("id", store.id);
            dot.addStringProperty("color", "#2f7d4f");
            // Visited store ids are drawn fully opaque and the others at 0.8; the name, id, color
            // and opacity properties are what the style layers read.
            dot.addNumberProperty("opacity", app.ui.SponsorCounts.visited.contains(store.id) ? 1.0 : 0.8);
            dots.add(dot);
        }
        setSource("stores", dots);
    }

    private void setSource(String id, List<Feature> features) {
        // Does nothing before the map exists, while its style is not loaded, or when the style has
        // no source with this id.
        if (mapLibreMap == null) return;
        // Points map at the current map instance.
        map = mapLibreMap;
        Style style = mapLibreMap.getStyle();
        GeoJsonSource source = style == null ? null : style.getSourceAs(id);
        if (source != null) source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    public final void setDrawMode(DrawMode mode) {
        drawMode = mode;
        // Indexed by mode.ordinal(), so this order must follow DrawMode's constant order; index 0
        // shows no hint, and a mode past the fifth would throw.
        String[] hints = {"", "Tap the map to drop the pin", "Tap the map to add corners",
            "Drag on the map to draw", "Drag a corner to move it"};
        status.setText(hints[mode.ordinal()]);
        redrawOverlays();
    }

    /** Keeps the current drawing for undo and drops the redo history. */
    public final void clearDrawing() {
        // Pushes a copy of the corners, so later edits to shapePoints do not change the saved
        // entry.
        undoStack.addLast(new Pair(pin, new ArrayList<>(shapePoints)));
        redoStack.clear();
    }

    public final void restoreState(Pair state) {
        // The pin may be null; the corners are replaced in place because shapePoints is final.
        pin = (LatLng) state.getFirst();
        shapePoints.clear();
        shapePoints.addAll((List) state.getSecond());
        redrawOverlays();
    }

    public static boolean handleMapTouch(MainActivity activity, MotionEvent event) {
        // Only FREEHAND and EDIT consume touches, and only once a map exists; in other modes it
        // returns false so the event goes on to other handlers.
        if (activity.drawMode != DrawMode.FREEHAND && activity.drawMode != DrawMode.EDIT || activity.mapLibreMap == null) {
            return false;
        }
        LatLng point = activity.mapLibreMap.getProjection().fromScreenLocation(new PointF(event.getX(), event.getY()));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each press saves one undo entry, so a whole stroke or drag is undone in one step.
            activity.undoStack.addLast(new Pair(activity.pin, new ArrayList<>(activity.shapePoints)));
            activity.redoStack.clear();
            activity.dragIndex = -1;
            if (activity.drawMode == DrawMode.EDIT) {
                // Finds the nearest corner by straight distance in degrees with no distance limit,
                // so any press in edit mode grabs a corner whenever the shape has one.
                double best = Double.MAX_VALUE;
                for (int i = 0; i < activity.shapePoints.size(); i++) {
                    LatLng corner = activity.shapePoints.get(i);
                    double d = Math.hypot(corner.getLatitude() - point.getLatitude(), corner.getLongitude() - point.getLongitude());
                    if (d < best) {
                        best = d;
                        activity.dragIndex = i;
                    }
                }
            }
        }
        if (activity.drawMode == DrawMode.FREEHAND) {
            // Freehand replaces the shape: the press clears the corners, and each later event
            // appends its point.
            if (action == MotionEvent.ACTION_DOWN) activity.shapePoints.clear();
            activity.shapePoints.add(point);
        } else if (activity.dragIndex >= 0) {
            // Edit mode moves the grabbed corner to the finger on each event.
            activity.shapePoints.set(activity.dragIndex, point);
        }
        activity.redrawOverlays();
        return true;
    }

    /**
     * A tap on the map (MapBinding): drops the pin or a corner while drawing; otherwise a tapped
     * store opens its menu, and any other place is looked up (ActionRunnable 5).
     */
    public final boolean onMapClick(LatLng point) {
        // Taps in PIN and SHAPE modes save an undo entry first and clear the redo history.
        if (drawMode == DrawMode.PIN || drawMode == DrawMode.SHAPE) {
            undoStack.addLast(new Pair(pin, new ArrayList<>(shapePoints)));
            redoStack.clear();
            if (drawMode == DrawMode.PIN) {
                pin = point;
                // A dropped pin checks in at that point (TaskRunnable 9).
                backgroundExecutor.execute(new TaskRunnable((Object) this, point, 9));
            } else shapePoints.add(point);
            redrawOverlays();
            return true;
        }
        if (mapLibreMap == null) return false;
        // Looks only at the stores-dot layer, at the tap's screen point.
        List<Feature> tapped = mapLibreMap.queryRenderedFeatures(mapLibreMap.getProjection().toScreenLocation(point), "stores-dot");
        if (!tapped.isEmpty()) {
            Feature store = tapped.get(0);
            // Reads back the id property that updateStoreMarkers stored as a number.
            int storeId = store.getNumberProperty("id").intValue();
            new android.app.AlertDialog.Builder(this).setTitle(store.getStringProperty("name"))
                .setItems(new String[] {"Store page", "Only this store", "Not this store", "Add to a store list"},
                    new app.ui.DialogClickListener(this, storeId, store, 1))
                .setNegativeButton("Cancel", null).show();
            return true;
        }
        // The place is looked up with a search around it that keeps the words and filters.
        executor.execute(new app.ui.ActionRunnable(point, this, buildSearchRequest(point), 5));
        return true;
    }

    /** Moves the map to the home ZIP, or to the last known location. */
    public final void recenter() {
        SharedPreferences home = getSharedPreferences("roads", MODE_PRIVATE);
        LatLng target = null;
        // A saved ZIP makes it use the home latitude and longitude, with 0 for a missing value;
        // otherwise it uses the last known device location.
        if (home.getString("zip", null) != null) target = new LatLng(home.getFloat("lat", 0f), home.getFloat("lon", 0f));
        else {
            android.location.Location location = AppHelpers.lastKnownLocation(this);
            if (location != null) target = new LatLng(location.getLatitude(), location.getLongitude());
        }
        if (target == null) {
            // This is shown when there is neither a home ZIP nor a known location.
            status.setText("Set a home ZIP code in Settings first");
        } else if (mapLibreMap != null) {
            // Moves the camera to the target at zoom 8.5.
            mapLibreMap.animateCamera(new CameraUpdateFactory.CameraPositionUpdate(target, -1.0, -1.0, -1.0, -1.0, -1.0, 8.5, null));
        }
    }

    /** Fits the map to the place (BackgroundTask 3), which then loads its state. */
    public final void focusOnPlace(PlaceInfo place) {
        // run() is called directly, so BackgroundTask 3 starts on the calling thread and not on
        // the executor.
        new BackgroundTask(place, this, place.name, null, 3).run();
    }

    public final void selectPlace(PlaceInfo place) {
        focusOnPlace(place);
    }
}
