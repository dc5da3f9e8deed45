/*
 * Applies one value passed to f for the product screen, with kind choosing how: kind 1 appends the
 * byte 3 and then the product's brand to a ByteWriter, and every other kind shows the given string
 * in the status view. Each branch returns w.h_2.a.
 */
package app.ui;

import android.widget.TextView;

import com.ixvalia.app.ProductActivity;

/** Callback for the product screen; {@code kind} selects which one runs. */
public final class ProductCallback implements f0.b_2 {
    public final ProductActivity activity;
    public final int kind;

    public ProductCallback(ProductActivity productActivity, int i) {
        this.kind = i;
        this.activity = productActivity;
    }

    @Override
    public final Object f(Object obj) {
        int i = this.kind;
        w.h_2 c = w.h_2.a;
        ProductActivity productActivity = this.activity;
        switch (i) {
            case 0:
                String it = (String) obj;
                int i2 = ProductActivity.DEFAULT_FLAGS;
                g0.d_2.e("it", it);
                TextView status = productActivity.statusView;
                // A missing status view ends in an exception instead of dropping the message.
                if (status != null) {
                    status.setText(it);
                    break;
                } else {
                    g0.d_2.h("status");
                    throw null;
                }
            case 1:
                ByteWriter it2 = (ByteWriter) obj;
                int i3 = ProductActivity.DEFAULT_FLAGS;
                g0.d_2.e("it", it2);
                // The byte 3 goes straight to the writer's stream, so the brand written next
                // follows it.
                it2.bytes.write(3);
                it2.writeString(productActivity.brand);
                break;
            default:
                String it3 = (String) obj;
                int i4 = ProductActivity.DEFAULT_FLAGS;
                g0.d_2.e("it", it3);
                TextView status2 = productActivity.statusView;
                if (status2 != null) {
                    status2.setText(it3);
                    break;
                } else {
                    g0.d_2.h("status");
                    throw null;
                }
        }
        return c;
    }
}
