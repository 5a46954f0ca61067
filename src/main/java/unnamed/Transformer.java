/*
 * Single-method function interface that maps one object to another.
 */
package unnamed;

public interface Transformer {
	public abstract Object invoke(Object param);
}
