/*
 * Accumulates encoded fields into a growing in-memory stream. An 8-byte scratch buffer is cleared
 * and refilled for each int or double, and only its first 4 or 8 bytes are copied out. Writes
 * append in call order, and toByteArray returns everything written so far.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a byte array of little-endian fixed-width fields and length-prefixed UTF-8 strings.
 */
public final class ByteWriter {
    public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    
    public final ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    
    public final byte[] toByteArray() {
        byte[] byteArray = this.bytes.toByteArray();
         
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        
        return byteArray;
    }
  
    public final void writeDouble(double d) {
        ((Buffer) this.buffer).clear();
        this.buffer.putDouble(d);
        byte[] array = this.buffer.array();
        this.bytes.write(array, 0, 8);
    }
    
    public final void writeString(String str) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "v");
          
            byte[] encoded = str.getBytes(kotlin.text.Charsets.UTF_8);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(encoded, "getBytes(...)");
            // The prefix counts encoded bytes, not characters, so "é" writes length 2 and then two
            // bytes.
            writeInt(encoded.length);
            this.bytes.write(encoded);
        } catch (Throwable thrown) {
            // Any throwable, including the checked IOException declared by the stream's write, is
            // rethrown as-is.
            throw sneakyThrow(thrown);
        }
    }

    /** Writes a little-endian 32-bit int. */
    public final void writeInt(int i) {
        ((Buffer) this.buffer).clear();
        this.buffer.putInt(i);
        
        byte[] array = this.buffer.array();
        this.bytes.write(array, 0, 4);
    }

    /** Writes a little-endian 16-bit short; only the low 16 bits of i are kept. */
    public final void writeShort(int i) {
        ((Buffer) this.buffer).clear();
        this.buffer.putShort((short) i);
        this.bytes.write(this.buffer.array(), 0, 2);
    }

    public final void writeByte(int i) {
        // Only the low 8 bits are kept, so 256 writes 0.
        this.bytes.write(i);
    }

    // Rethrows without declaring a checked exception.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
