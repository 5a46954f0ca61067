/*
 * Merges two untyped values into one result returned as Object.
 */
package unnamed;

public interface Combiner {
   Object combine(Object first, Object second);
}
