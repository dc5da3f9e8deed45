/*
 * Runs a product screen action chosen by index. Index 0 adds the cheapest offer to the trip and
 * index 1 the closest, each picked from the activity's offer list. Any other index opens the
 * track dialog for the listing's brand.
 */
package app.ui;

import com.ixvalia.app.ProductActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The index chooses add cheapest, add closest, or track brand.
 */
public final class ProductActions implements Function0 {
    public final int index;
    public final ProductActivity activity;

    public ProductActions(ProductActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                {
                    ProductActivity activity = this.activity;
                    // The lowest price wins. With no offers the screen stays as it is.
                    PriceOffer variant = (PriceOffer) CollectionsKt.minByOrNull((List) activity.offers, offer -> ((PriceOffer) offer).price);
                    if (variant != null) {
                        activity.showAddResult(variant);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ProductActivity activity = this.activity;
                    // The shortest distance wins; an unknown distance (NaN) sorts last.
                    PriceOffer variant = (PriceOffer) CollectionsKt.minByOrNull((List) activity.offers, offer -> ((PriceOffer) offer).distanceMiles);
                    if (variant != null) {
                        activity.showAddResult(variant);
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
