/*
 * Decodes a byte array whose first byte flags whether a string follows. The constructor consumes
 * that flag and, when it is non-zero, the string itself. The cursor is then left in place for
 * further readString and readByte calls.
 */
package app.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A cursor over little-endian fields and length-prefixed UTF-8 strings.
 */
public final class ByteReader {
    
    public final ByteBuffer buffer;
    
    public final String text;
    
    public ByteReader(byte[] bytes) { 
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bytes, "bytes");
        
        this.buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        
        // A leading 0 byte means the string is absent.
        boolean isAbsent = (this.buffer.get() == 0);
        
        this.text = isAbsent ? null : readString();
    }

    public final String readString() {
        // The length is a little-endian 4-byte count of UTF-8 bytes, not characters. Decoding
        // reads straight from the backing array at the current position, and the position is then
        // moved past those bytes.
        int length = this.buffer.getInt();
        
        String result = new String(
            this.buffer.array(), this.buffer.position(), length, kotlin.text.Charsets.UTF_8
        );

        ((Buffer) this.buffer).position(this.buffer.position() + length);
        
        return result;
    }

    public final int readByte() {
        // Masking returns the byte unsigned, in the range 0 to 255, so 0xFF reads as 255 rather
        // than -1.
        return this.buffer.get() & 0xff;
    }

}
