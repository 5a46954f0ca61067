package unnamed;

/** Key slot of ParallelArrays; its values array holds the value for the same index. */
public final class Entry {
}
