/*
 * Records a state with its sequence number, build time and size in bytes. Equality compares all
 * four fields, and hashCode mixes the same fields with a factor of 31, so equal objects hash
 * alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Kept {
    public final long bytes;
    public final long builtAt;
    public final long seq;
    public final String state;

    public Kept(String state, long seq, long builtAt, long bytes) {
        this.state = state;
        this.seq = seq;
        this.builtAt = builtAt;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Kept)) {
            return false;
        }
        Kept kept = (Kept) obj;
        if (!Intrinsics.areEqual(this.state, kept.state)) {
            return false;
        }
        if (this.seq != kept.seq) {
            return false;
        }
        if (this.builtAt != kept.builtAt) {
            return false;
        }
        return this.bytes == kept.bytes;
    }

    @Override
    public final int hashCode() {
        // Expands to ((h(state) * 31 + h(seq)) * 31 + h(builtAt)) * 31 + h(bytes).
        // state.hashCode() is called directly, so unlike equals it needs a non-null state.
        return Long.hashCode(this.bytes) + ((Long.hashCode(this.builtAt) + ((Long.hashCode(this.seq) + (this.state.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Kept(state=" + this.state + ", seq=" + this.seq + ", builtAt=" + this.builtAt + ", bytes=" + this.bytes + ")";
    }
}
