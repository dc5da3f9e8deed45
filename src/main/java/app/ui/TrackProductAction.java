/*
 * Opens the track dialog for one product, using the product name as the tracker name.
 */
package app.ui;

import com.ixvalia.app.ProductActivity;

import kotlin.Unit;
import function.Action;

public final class TrackProductAction implements Action {
    public final ProductActivity activity;
    public final long productId;

    public TrackProductAction(ProductActivity activity, long productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public final Object run() {
        ProductActivity activity = this.activity;
        AppHelpers.showTrackDialog(activity, "Track this product", activity.title,
                new ProductCallback(activity, 2), new ProductIdWriter(productId));
        return Unit.INSTANCE;
    }
}
