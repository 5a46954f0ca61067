/*
 * Abstract base that adds nothing of its own to Preconditions.
 */
package unnamed;

public abstract class AbstractResultCallback extends Preconditions {
}
