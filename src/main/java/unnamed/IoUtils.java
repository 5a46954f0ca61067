package unnamed;

import java.io.Closeable;

/**
 * Static I/O utility methods.
 * 静态 I/O 工具方法类。
 */
public abstract class IoUtils {

    /**
     * Takes a Closeable resource and does nothing with it.
     *
     * 接收 Closeable 资源，不做任何操作。
     *
     * @param closeable The resource (may be null)
     */
    public static void closeQuietly(Closeable closeable) {
    }
}
