/*
 * Stand-in helper for stubs/core (test classpath only): the byte encoding that crosses the
 * com.ixvalia.app.Core boundary. All numbers are little-endian; a string is an int byte count and
 * the UTF-8 bytes. Every reply starts with a flag byte: 0 and the payload, or 1 and an error
 * message (what app.ui.ByteReader and AppHelpers.unwrapReply read).
 */
package com.ixvalia.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

final class Wire {
    private Wire() {
    }

    /** A cursor over a request. */
    static final class In {
        final ByteBuffer b;

        In(byte[] bytes) {
            b = ByteBuffer.wrap(bytes == null ? new byte[0] : bytes).order(ByteOrder.LITTLE_ENDIAN);
        }

        boolean more() {
            return b.hasRemaining();
        }

        int u8() {
            return b.hasRemaining() ? b.get() & 0xff : 0;
        }

        int i32() {
            return b.getInt();
        }

        long i64() {
            return b.getLong();
        }

        double f64() {
            return b.getDouble();
        }

        String str() {
            byte[] s = new byte[b.getInt()];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8);
        }

        byte[] blob() {
            byte[] s = new byte[b.getInt()];
            b.get(s);
            return s;
        }
    }

    /** A reply under construction; starts with the success flag. */
    static final class Out {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final ByteBuffer word = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

        Out() {
            out.write(0);
        }

        Out u8(int v) {
            out.write(v);
            return this;
        }

        Out flag(boolean v) {
            return u8(v ? 1 : 0);
        }

        Out i32(int v) {
            word.clear();
            out.write(word.putInt(v).array(), 0, 4);
            return this;
        }

        Out i64(long v) {
            word.clear();
            out.write(word.putLong(v).array(), 0, 8);
            return this;
        }

        Out f64(double v) {
            word.clear();
            out.write(word.putDouble(v).array(), 0, 8);
            return this;
        }

        Out str(String s) {
            byte[] bytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            i32(bytes.length);
            out.write(bytes, 0, bytes.length);
            return this;
        }

        Out blob(byte[] bytes) {
            i32(bytes.length);
            out.write(bytes, 0, bytes.length);
            return this;
        }

        Out strs(Collection<String> list) {
            i32(list.size());
            for (String s : list) str(s);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    static byte[] fail(String message) {
        Out o = new Out();
        o.out.reset();
        o.out.write(1);
        return o.str(message == null ? "Failed" : message).bytes();
    }
}
