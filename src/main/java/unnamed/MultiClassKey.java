/*
 * Key built from three classes, with value equality and a hash code that agree on it. first and
 * second must be non-null, while third may be null.
 */
package unnamed;

public final class MultiClassKey {
    public Class first;
    public Class second;
    public Class third;

    /**
     * Leaves all three fields null; first and second must be set before equals or hashCode, which
     * dereference them.
     */
    public MultiClassKey() {
    }

    public MultiClassKey(Class firstClass, Class secondClass, Class thirdClass) {
        this.first = firstClass;
        this.second = secondClass;
        this.third = thirdClass;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so equality stays symmetric.
        if (obj == null || MultiClassKey.class != obj.getClass()) {
            return false;
        }
        MultiClassKey multiClassKey = (MultiClassKey) obj;
        if (!this.first.equals(multiClassKey.first) || !this.second.equals(multiClassKey.second)) {
            return false;
        }
        return com.bumptech.glide.util.Util.bothNullOrEqual(this.third, multiClassKey.third);
    }

    @Override
    public final int hashCode() {
        Class thirdClass = this.third;
        // Computes (first*31 + second)*31 + third, with a null third counting as 0. This matches
        // bothNullOrEqual in equals.
        return (thirdClass != null ? thirdClass.hashCode() : 0) + ((this.second.hashCode() + (this.first.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "MultiClassKey{first=" + this.first + ", second=" + this.second + '}';
    }
}
