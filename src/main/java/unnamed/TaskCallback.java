package unnamed;

/**
 * Context a scheduled task runs in (kotlinx.coroutines' TaskContext); the tasks only hold it.
 */
public interface TaskCallback {
}
