/*
 * Serves three callers. Kind 0 writes a byte array into a ByteWriter as a length-prefixed record,
 * kind 1 turns one numeric id into a JSON-style pair taken from a counts map, and any other kind
 * renders one element when a collection is printed.
 */
package app.ui;

import com.ixvalia.app.MainActivity;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

/** Callback shared by several call sites; {@code kind} picks what it does with the captured value. */
public final class PacketWriter implements Function1 {
    public final int kind;
    public final Object captured;

    public PacketWriter(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        int sValue = 0;
        Object captured = this.captured;
        switch (kind) {
            case 0:
                byte[] data = (byte[]) captured;
                ByteWriter byteWriter = (ByteWriter) value;
                List kinds = MainActivity.dealKinds;
                Intrinsics.checkNotNullParameter(byteWriter, "w");
                // A zero byte goes straight to the underlying stream ahead of the length. The
                // masked loop writes each byte as a value from 0 to 255, so -1 goes out as 255.
                byteWriter.bytes.write(0);
                byteWriter.writeInt(data.length);
                for (byte b : data) {
                    byteWriter.writeByte(b & 255);
                }
                return Unit.INSTANCE;
            case 1:
                Map map = (Map) captured;
                int intValue = (Integer) value;
                // Missing or non-Integer entries count as 0. Example: with {"s-7": 3} and id 7,
                // the result is "7":[3,0].
                Object sEntry = map.get("s-" + intValue);
                Integer num = sEntry instanceof Integer ? (Integer) sEntry : null;
                if (num != null) {
                    sValue = num.intValue();
                }
                Object tEntry = map.get("t-" + intValue);
                Integer tValue = tEntry instanceof Integer ? (Integer) tEntry : null;
                return "\"" + intValue + "\":[" + sValue + "," + (tValue != null ? tValue.intValue() : 0) + "]";
            default:
                // A collection that contains itself prints this marker instead of recursing into
                // its own string form.
                if (value == ((AbstractCollection) captured)) {
                    return "(this Collection)";
                }
                return String.valueOf(value);
        }
    }
}
