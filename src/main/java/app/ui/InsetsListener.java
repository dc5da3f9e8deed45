/*
 * Applies system window insets to a view in one of two ways, chosen by kind. Both ways return the
 * insets unchanged. Kind 0 sets a bar view's height to the top inset. Any other kind treats the
 * view as a LinearLayout and pads it, using a Context to convert dp.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final int kind;
    /**
     * This is a View for kind 0 and a Context for any other kind. The casts in the listener rely
     * on this pairing.
     */
    public final Object target;

    public InsetsListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                View bar = (View) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "<unused var>");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(windowInsets, "ins");
                ViewGroup.LayoutParams params = bar.getLayoutParams();
                params.height = windowInsets.getSystemWindowInsetTop();
                bar.setLayoutParams(params);
                return windowInsets;
            default:
                Context ctx = (Context) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "me");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(windowInsets, "ins");
                int top = windowInsets.getSystemWindowInsetTop();
                // The sides get 10 dp and the bottom gets the bottom inset. The top is decided
                // just below.
                view.setPadding(ViewHelpers.dpToPx(ctx, 10), 0, ViewHelpers.dpToPx(ctx, 10), windowInsets.getSystemWindowInsetBottom());
                LinearLayout linearLayout = (LinearLayout) view;
                View firstChild = linearLayout.getChildAt(0);
                // If the first child is tagged "header", that header's top padding becomes the top
                // inset plus 6 dp, and the layout's own top padding stays 0. Otherwise the layout
                // itself takes the top inset. Reading back its bottom padding there keeps the
                // inset that was just set.
                if (kotlin.jvm.internal.Intrinsics.areEqual(firstChild != null ? firstChild.getTag() : null, "header")) {
                    firstChild.setPadding(firstChild.getPaddingLeft(), top + ViewHelpers.dpToPx(ctx, 6), firstChild.getPaddingRight(), firstChild.getPaddingBottom());
                } else {
                    view.setPadding(ViewHelpers.dpToPx(ctx, 10), top, ViewHelpers.dpToPx(ctx, 10), linearLayout.getPaddingBottom());
                }
                return windowInsets;
        }
    }
}
