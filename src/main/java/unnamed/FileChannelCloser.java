/*
 * Consumer that closes each FileChannel it receives with IOUtils.closeQuietly, so close failures
 * are ignored.
 */
package unnamed;

import java.nio.channels.FileChannel;
import java.util.function.Consumer;

public final class FileChannelCloser implements Consumer {
    @Override
    public final void accept(Object obj) {
        org.apache.commons.io.IOUtils.closeQuietly((FileChannel) obj);
    }
}
