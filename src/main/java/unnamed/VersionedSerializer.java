package unnamed;

/**
 * Base of a versioned parcel: caches of read and write methods and of parcelable classes, shared
 * with the child parcels it creates, and the field steps a concrete parcel fills in.
 */
public abstract class VersionedSerializer {
    public final MapCollectionsView readCache;
    public final MapCollectionsView writeCache;
    public final MapCollectionsView classCache;

    public VersionedSerializer(MapCollectionsView readCache, MapCollectionsView writeCache, MapCollectionsView classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    /** A parcel for a nested object, reading from or writing to the current position. */
    public abstract VersionedSerializer createChild();

    /** Moves to the field with this id; false when it is not there. */
    public abstract boolean findField(int field);

    /** Starts writing the field with this id. */
    public abstract void beginField(int tag);
}
