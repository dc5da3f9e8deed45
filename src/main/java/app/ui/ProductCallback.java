/*
 * Applies one value passed to invoke for the product screen, with kind choosing how: kind 1 appends the
 * byte 3 and then the product's brand to a ByteWriter, and every other kind shows the given string
 * in the status view. Each branch returns kotlin.Unit.INSTANCE.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.ProductActivity;

/** Callback for the product screen; {@code kind} selects which one runs. */
public final class ProductCallback implements kotlin.jvm.functions.Function1 {
    public final ProductActivity activity;
    public final int kind;

    public ProductCallback(ProductActivity productActivity, int i) {
        this.kind = i;
        this.activity = productActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        kotlin.Unit c = kotlin.Unit.INSTANCE;
        ProductActivity productActivity = this.activity;
        switch (i) {
            case 0:
                String it = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                TextView status = productActivity.status;
                // A missing status view ends in an exception instead of dropping the message.
                if (status != null) {
                    status.setText(it);
                    break;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
            case 1:
                ByteWriter it2 = (ByteWriter) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it2, "it");
                // The byte 3 goes straight to the writer's stream, so the brand written next
                // follows it.
                it2.bytes.write(3);
                it2.writeString(productActivity.brand);
                break;
            default:
                String it3 = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it3, "it");
                TextView status2 = productActivity.status;
                if (status2 != null) {
                    status2.setText(it3);
                    break;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
        }
        return c;
    }
}
