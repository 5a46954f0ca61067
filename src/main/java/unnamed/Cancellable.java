/*
 * Contract for an operation that can be cancelled and queried for that state.
 */
package unnamed;

public interface Cancellable {
   void cancel();

   boolean isCancelled();
}
