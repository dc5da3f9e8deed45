/*
 * Drives a Deals-screen input by reacting after each edit: it either refreshes the deals through
 * the activity, or shows or hides a view depending on the typed text. The single target field can
 * hold either object because both Activity and View implement KeyEvent.Callback. The mode then
 * decides which cast afterTextChanged applies.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvalia.app.DealsActivity;

/**
 * A {@link TextWatcher} for the Deals screen, with the reaction chosen at construction via
 * {@link #mode}.
 *
 * <ul>
 * <li>mode {@link #REFRESH}: a text change refreshes the {@link DealsActivity}.</li>
 * <li>any other mode: the target view stays visible only while the text is non-blank.</li>
 * </ul>
 */
public final class DealsSearchWatcher implements TextWatcher {
    /** {@link #mode} value: a text change triggers {@code DealsActivity.refreshDeals}. */
    public static final int REFRESH = 0;

    /** Which reaction {@link #afterTextChanged} performs. */
    public final int mode;

    /** {@link #REFRESH}: the activity to refresh. Otherwise: the view to show or hide. */
    public final KeyEvent.Callback target;

    private void ignoreEdit(CharSequence s, int start, int count, int after) { }
    private void ignoreChange(CharSequence s, int start, int before, int count) { }
    private void ignoreUpdate(CharSequence s, int start, int before, int count) { }
    private void ignoreCommit(CharSequence s, int start, int end, int dest) { }

    /**
     * @param target the {@link DealsActivity} for {@link #REFRESH}, else the view to show or hide
     * @param mode   which reaction {@link #afterTextChanged} performs
     */
    public DealsSearchWatcher(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            // Re-run the deals refresh on every edit.
            case REFRESH:
                ((DealsActivity) target).refreshDeals();
                break;
            // Show the view only while the field has non-blank text.
            default:
                // A null Editable counts as blank; otherwise the result of StringsKt.isBlank decides. GONE,
                // unlike INVISIBLE, also frees the view's layout space.
                boolean blank = s == null || kotlin.text.StringsKt.isBlank(s);
                ((TextView) target).setVisibility(blank ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged reacts, so this method and onTextChanged stay
     * empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
