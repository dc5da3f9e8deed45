/*
 * Adds a product id to a track request as a type byte of 2 followed by the eight bytes of the
 * long.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProductIdWriter implements Function1 {
    public final long productId;

    public ProductIdWriter(long productId) {
        this.productId = productId;
    }

    @Override
    public final Object invoke(Object obj) {
        ByteWriter writer = (ByteWriter) obj;
        ByteArrayOutputStream out = writer.bytes;
        out.write(2);
        ByteBuffer buffer = writer.buffer;
        ((Buffer) buffer).clear();
        buffer.putLong(this.productId);
        out.write(buffer.array(), 0, 8);
        return Unit.INSTANCE;
    }
}
