/*
 * Builds themed Android views in code: buttons, text fields, labels, check boxes, lists, rows,
 * columns and a top navigation bar, plus date and currency formatting. Every builder reads the
 * shared darkTheme flag when it runs, so a view keeps the colours it got at creation even if the
 * flag changes later. Sizes are given in dp and converted by dpToPx, and rounded backgrounds all
 * go through buildDefaultDrawable and buildDrawable. The nav bar is tagged "header", which
 * createFormColumn checks so that it spans the column's full width.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalia.app.CartActivity;
import com.ixvalia.app.DealsActivity;
import com.ixvalia.app.MainActivity;
import com.ixvalia.app.ReportsActivity;
import com.ixvalia.app.SavedActivity;
import com.ixvalia.app.SettingsActivity;
import com.ixvalia.app.TripsActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.ArraysKt;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ViewHelpers {

    /**
     * Volatile so a change made on one thread is seen by builders on another; only views built
     * after the change pick it up.
     */
    public static volatile boolean darkTheme = false;
    /**
     * A single worker thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Button createButton(Context context, String text, boolean primary, Function0 onClick) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text, "label");
        Intrinsics.checkNotNullParameter(onClick, "onClick");

        Button button = new Button(context, null, 0,
            android.R.style.Widget_DeviceDefault_Button_Borderless);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(14.0f);
        button.setMaxLines(2);
        button.setMinHeight(dpToPx(context, 40));
        button.setMinimumHeight(dpToPx(context, 40));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dpToPx(context, 10), dpToPx(context, 6), dpToPx(context, 10), dpToPx(context, 6));
        // Primary buttons get a fixed text colour; others follow the theme through getTextColor.
        button.setTextColor(primary ? -1 : getTextColor());
        button.setTypeface(Typeface.DEFAULT_BOLD);

        // The mask passed is 6, so both bits are set: the stroke is dropped and the corners use
        // 10dp. The ripple gets no mask layer.
        RippleDrawable background = new RippleDrawable(ColorStateList.valueOf(855638016),
            buildDefaultDrawable(context, primary ? -13664945 : (darkTheme ? -14404821 : -1642263), 0, 0, 6),
            null);
        button.setBackground(background);

        // Clears the state-driven animator that the button style may supply.
        button.setStateListAnimator(null);
        // The Action is not called directly; it is wrapped in a ClickAction listener.
        button.setOnClickListener(new ClickAction(onClick));
        return button;
    }

    public static void styleCheckBox(Activity activity, CheckBox box) {
        Intrinsics.checkNotNullParameter(box, "box");
        // With the button drawable removed, the box shows only its text.
        box.setButtonDrawable(null);
        box.setTextSize(13.0f);
        box.setGravity(17);
        box.setPadding(dpToPx(activity, 12), dpToPx(activity, 6), dpToPx(activity, 12), dpToPx(activity, 6));

        // The styler is applied once here with the current checked state.
        ResultHandler styler = new ResultHandler(box, activity, 3);
        styler.invoke(box.isChecked());

        // The styler is not registered as a listener; it is kept on the view's tag, where other
        // code can fetch it when the checked state changes.
        box.setOnCheckedChangeListener(null);
        box.setTag(styler);
    }

    public static LinearLayout createFormColumn(Context context, View... views) {
        Intrinsics.checkNotNullParameter(context, "<this>");

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(1);
        container.setPadding(dpToPx(context, 10), 0, dpToPx(context, 10), 0);
        // Off so that header children pulled into the side padding are still drawn.
        container.setClipToPadding(false);
        container.setOnApplyWindowInsetsListener(new InsetsListener(1, context));

        for (View view : views) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            // A view tagged "header", such as the nav bar, gets negative side margins equal to the
            // 10dp padding, so it spans the full width with 4dp below it. Every other view gets a
            // 4dp top margin.
            if (Intrinsics.areEqual(view.getTag(), "header")) {
                params.setMargins(-dpToPx(context, 10), 0, -dpToPx(context, 10), dpToPx(context, 4));
            } else {
                params.setMargins(0, dpToPx(context, 4), 0, 0);
            }
            container.addView(view, params);
        }
        return container;
    }

    public static String formatDate(long timestamp) {
        // Long.MIN_VALUE means no date and yields an empty string instead of a formatted date.
        if (timestamp == Long.MIN_VALUE) return "";
        // Uses the default locale's date style, so the output differs between devices.
        String formatted = DateFormat.getDateInstance().format(new Date(timestamp));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    public static int dpToPx(Context context, int dp) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates: at density 2.75, 10dp gives 27.5 and then 27px.
        return (int) (dp * density);
    }

    public static EditText createEditText(Activity activity, String hint, String text, int inputType) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setText(text);
        editText.setInputType(inputType);
        editText.setTextSize(15.0f);
        editText.setSingleLine(true);

        int backgroundColor = darkTheme ? -14999010 : -1;
        // Mask 4 keeps the theme border stroke and uses the 10dp corner radius; the 0 passed in
        // that slot is ignored.
        editText.setBackground(buildDefaultDrawable(activity, backgroundColor, getBorderColor(), 0, 4));
        editText.setPadding(dpToPx(activity, 10), dpToPx(activity, 8), dpToPx(activity, 10), dpToPx(activity, 8));
        return editText;
    }

    public static void addWeightedView(LinearLayout container, ViewGroup view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Zero height with weight 1 makes the view take the space left over in a vertical
        // container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        Context context = container.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        params.setMargins(0, dpToPx(context, 4), 0, 0);
        container.addView(view, params);
    }

    public static int getBorderColor() {
        return darkTheme ? -12958144 : -2761769;
    }

    public static int getMutedColor() {
        return darkTheme ? -6050136 : -10787216;
    }

    public static int getTextColor() {
        return darkTheme ? -6301517 : -14725837;
    }

    public static ListView createListView(Activity activity, ArrayAdapter adapter) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        return listView;
    }

    public static String formatCurrency(double amount) {
        // Locale.US keeps a dot as the decimal point. For example, 3.456 becomes "$3.46", and NaN
        // gives an empty string.
        return Double.isNaN(amount) ? "" : String.format(Locale.US, "$%.2f", Arrays.copyOf(new Object[]{Double.valueOf(amount)}, 1));
    }

    public static GradientDrawable buildDrawable(Context context, int color, int strokeColor, int radiusDp) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        drawable.setColor(color);
        // A stroke colour of 0 means no border; otherwise the border is 1dp wide.
        if (strokeColor != 0) {
            drawable.setStroke(dpToPx(context, 1), strokeColor);
        }
        return drawable;
    }

    // Bit 2 of defaultMask drops the stroke, bit 4 uses the default corner radius of 10dp.
    public static GradientDrawable buildDefaultDrawable(Context context, int color, int strokeColor, int strokeWidth, int defaultMask) {
        // The radius comes from the argument named strokeWidth unless bit 4 is set. For example,
        // the nav bar passes 16 with mask 2, so it gets no stroke and a 16dp radius.
        return buildDrawable(context, color, (defaultMask & 2) != 0 ? 0 : strokeColor,
                             (defaultMask & 4) != 0 ? 10 : strokeWidth);
    }

    public static LinearLayout createRow(Context context, View... views) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(views, "views");

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setGravity(16);

        for (View view : views) {
            // Zero width with weight 1 gives every child an equal share of the row, with a 3dp
            // margin on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
            params.setMargins(dpToPx(context, 3), dpToPx(context, 3), dpToPx(context, 3), dpToPx(context, 3));
            row.addView(view, params);
        }
        return row;
    }

    public static LinearLayout createNavBar(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");

        LinearLayout nav = new LinearLayout(activity);
        nav.setOrientation(0);
        nav.setBackgroundColor(-14725837);
        nav.setPadding(dpToPx(activity, 4), dpToPx(activity, 6), dpToPx(activity, 4), dpToPx(activity, 6));
        // The "header" tag makes createFormColumn stretch this bar across its padding.
        nav.setTag("header");

        List<Pair> navItems = (List<Pair>) ArraysKt.asList(new Pair[]{
            new Pair("Search", MainActivity.class),
            new Pair("Deals", DealsActivity.class),
            new Pair("Cart", CartActivity.class),
            new Pair("Trips", TripsActivity.class),
            new Pair("Saved", SavedActivity.class),
            new Pair("Reports", ReportsActivity.class),
            new Pair("Settings", SettingsActivity.class)
        });

        for (Pair item : navItems) {
            String label = (String) item.getFirst();
            Class<?> target = (Class<?>) item.getSecond();
            // Exact class equality: only the activity whose class matches an entry marks that item
            // active. A subclass of a listed activity matches none.
            boolean active = activity.getClass().equals(target);

            TextView textView = new TextView(activity);
            textView.setText(label);
            textView.setGravity(17);
            textView.setMaxLines(1);
            // Only an active item in the light theme uses the theme text colour, to stand out on
            // its own background; all other items use the fixed colour.
            textView.setTextColor(active && !darkTheme ? getTextColor() : -1);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            // Text shrinks in 1-step increments from 14 down to 9 so long labels fit on one line.
            textView.setAutoSizeTextTypeUniformWithConfiguration(9, 14, 1, 2);
            textView.setPadding(dpToPx(activity, 2), dpToPx(activity, 7), dpToPx(activity, 2), dpToPx(activity, 7));
            textView.setHeight(dpToPx(activity, 34));

            if (active) {
                int activeColor = darkTheme ? -13664945 : -1;
                textView.setBackground(buildDefaultDrawable(activity, activeColor, 0, 16, 2));
            }

            // The listener receives the active flag along with the target class.
            textView.setOnClickListener(new StartActivityClickListener(active, activity, target));

            // All seven items share the bar's width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
            params.setMargins(dpToPx(activity, 1), 0, dpToPx(activity, 1), 0);
            nav.addView(textView, params);
        }

        return nav;
    }

    public static LinearLayout createVerticalGroup(Activity activity, View... views) {
        Intrinsics.checkNotNullParameter(views, "views");
        // Works like createFormColumn but has no padding, insets listener or header handling.
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(1);

        for (View view : views) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, dpToPx(activity, 4), 0, 0);
            container.addView(view, params);
        }
        return container;
    }

    public static TextView createTextView(Context context, String text, float size) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text, "s");

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        // Sizes of 16 or more get header styling: theme colour, bold and extra top padding.
        // Smaller text keeps the platform defaults.
        if (size >= 16.0f) {
            view.setTextColor(getTextColor());
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setPadding(0, dpToPx(context, 12), 0, dpToPx(context, 2));
        }
        return view;
    }

    // Bit 1 of defSmall uses empty text, bit 2 the small 14sp size instead of 18sp.
    public static TextView createLabel(Context context, String text, int defSmall) {
        if ((defSmall & 1) != 0) {
            text = "";
        }
        // With bit 2 set the size is 14, below 16, so the label is plain. Otherwise it is 18 and
        // createTextView styles it as a header.
        float size = (defSmall & 2) != 0 ? 14.0f : 18.0f;
        return createTextView(context, text, size);
    }
}
