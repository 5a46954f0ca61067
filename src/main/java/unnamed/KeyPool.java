package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Pool of reusable bitmap keys (Glide's BaseKeyPool); it keeps at most 20.
 */
public final class KeyPool {
    public final Queue keyPool = new ArrayDeque(20);

    public void offer(Key key) {
        if (this.keyPool.size() < 20) {
            this.keyPool.offer(key);
        }
    }
}
