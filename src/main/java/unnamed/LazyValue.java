/*
 * An abstract supplier whose get may throw IOException; asThis returns the same instance.
 */
package unnamed;

import java.io.IOException;

public abstract class LazyValue {
    public abstract Object get() throws IOException;

    public LazyValue asThis() {
        return this;
    }
}
