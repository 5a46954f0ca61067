package unnamed;

/**
 * Marks a dispatcher that can delay (kotlinx.coroutines' Delay); the copies only test for it.
 */
public interface DelaySupport {
}
