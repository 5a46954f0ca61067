package unnamed;

/** Source of the storage a ParallelArrays instance is created for. */
public interface Allocator {
}
