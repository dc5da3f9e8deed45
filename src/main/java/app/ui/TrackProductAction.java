/*
 * Opens the track dialog for one product, using the product name as the tracker name.
 */
package app.ui;

import com.ixvalia.app.ProductActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TrackProductAction implements Function0 {
    public final ProductActivity activity;
    public final long productId;

    public TrackProductAction(ProductActivity activity, long productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public final Object invoke() {
        ProductActivity activity = this.activity;
        AppHelpers.showTrackDialog(activity, "Track this product", activity.title,
                new ProductCallback(activity, 2), new ProductIdWriter(productId));
        return Unit.INSTANCE;
    }
}
