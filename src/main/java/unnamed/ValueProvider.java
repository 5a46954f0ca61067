/*
 * Supplies a LoadResult2 each time get is called.
 */
package unnamed;

public interface ValueProvider {
   LoadResult2 get();
}
