/*
 * Contract for three boolean state queries: cancelled, paused and finished.
 */
package unnamed;

public interface StateQueryable {
    boolean isCancelled();

    boolean isPaused();

    boolean isFinished();
}
