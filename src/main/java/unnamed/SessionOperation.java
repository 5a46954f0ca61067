package unnamed;

/**
 * Work that NestedArchiveTask (state 1) runs off the main thread for an ArchiveSession; its result
 * is handed back to the session's executor.
 */
public interface SessionOperation {
    LoadResult2 perform(OperationContext context) throws Exception;
}
