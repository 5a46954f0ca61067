/*
 * Wraps a single CacheSlot so that equality and hashing follow the wrapped value, and copies are
 * made with a shallow clone.
 */
package unnamed;

public final class ValueWrapper implements Cloneable {
    public CacheSlot value;

    @Override
    public final ValueWrapper clone() {
        try {
            return (ValueWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public final boolean isValueEqual(Object obj) {
        if (!(obj instanceof ValueWrapper)) {
            return false;
        }
        ValueWrapper wrapper = (ValueWrapper) obj;
        return ObjectHelper.equal(this.value, wrapper.value);
    }

    public final int valueHashCode() {
        CacheSlot slot = this.value;
        // A null value hashes to 0.
        return slot != null ? slot.hashCode() : 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ValueWrapper) && isValueEqual(obj);
    }

    @Override
    public final int hashCode() {
        return valueHashCode();
    }
}
