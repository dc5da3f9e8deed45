/*
 * Runs a product screen action chosen by index. Index 0 shows the previous variant and index 1 the
 * next, each found by a stored index into the activity's variant list. Any other index opens the
 * track dialog for the listing's brand.
 */
package app.ui;

import com.ixvalia.app.ProductActivity;

import java.util.List;

import collections.ListUtils;
import core.Unit;
import function.Action;

/**
 * The index chooses previous, next, or track brand.
 */
public final class ProductActions implements Action {
    public final int index;
    public final ProductActivity activity;

    public ProductActions(ProductActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        switch (this.index) {
            case 0:
                {
                    ProductActivity activity = this.activity;
                    // previousIndex and nextIndex are kept by the activity. When the lookup yields
                    // no variant, the screen stays as it is.
                    Variant variant = (Variant) ListUtils.getOrNull((List) activity.variants, activity.previousIndex);
                    if (variant != null) {
                        activity.showVariant(variant);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ProductActivity activity = this.activity;
                    Variant variant = (Variant) ListUtils.getOrNull((List) activity.variants, activity.nextIndex);
                    if (variant != null) {
                        activity.showVariant(variant);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ProductActivity activity = this.activity;
                    // An empty brand cannot be tracked, so a message is shown instead of the
                    // dialog.
                    if (activity.brand.length() == 0) {
                        activity.status.setText("This listing doesn't say its brand");
                    } else {
                        // The brand is used both in the title and as the tracker name. The two
                        // ProductCallback instances differ only by their index.
                        AppHelpers.showTrackDialog(activity, "Track " + activity.brand, activity.brand,
                                new ProductCallback(activity, 0), new ProductCallback(activity, 1));
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
