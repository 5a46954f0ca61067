/*
 * Immutable holder for a data class, a resource class and a Glide ResourceEncoder. All three are
 * set once in the constructor and exposed as public final fields.
 */
package unnamed;

public final class DecoderEntry {
    public final Class dataClass;
    public final Class resourceClass;
    public final com.bumptech.glide.load.ResourceEncoder factory;

    public DecoderEntry(Class dataClass, Class resourceClass, com.bumptech.glide.load.ResourceEncoder factory) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.factory = factory;
    }
}
