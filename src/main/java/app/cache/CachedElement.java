/*
 * Immutable holder that pairs a cached value with a version and a timestamp. Equality and hashing
 * both cover all three fields, so two holders with the same value but different versions are
 * different keys.
 */
package app.cache;

import kotlin.jvm.internal.Intrinsics;

public final class CachedElement<T> {
    private final int version;
    private final long timestamp;
    private final T element;

    public CachedElement(int version, long timestamp, T element) {
        this.version = version;
        this.timestamp = timestamp;
        this.element = element;
    }

    public final T getElement() {
        return this.element;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CachedElement)) {
            return false;
        }
        CachedElement<?> that = (CachedElement) other;
        // Intrinsics.areEqual compares the elements null-safely: two null elements count as equal,
        // and a null and a non-null element count as unequal.
        if (this.version != that.version || this.timestamp != that.timestamp || !Intrinsics.areEqual(this.element, that.element)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The hash is the usual 31-multiplier mix. For example, version 1, timestamp 2 and a null
        // element give (1 * 31 + 2) * 31 + 0 = 1023.
        int result = Integer.valueOf(this.version).hashCode();
        int combined = ((result * 31) + Long.valueOf(this.timestamp).hashCode()) * 31;
        return combined + (this.element == null ? 0 : this.element.hashCode());
    }

    public String toString() {
        return "CachedElement(version=" + this.version + ", timestamp=" + this.timestamp + ", element=" + this.element + ')';
    }
}
