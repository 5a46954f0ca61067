/*
 * Marker interface that adds no members to StreamBase.
 */
package unnamed;

public interface ExtendedStream extends StreamBase {
}
