package unnamed;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

/**
 * Receives bytes from a buffer (okio's Sink): write moves byteCount bytes out of the source.
 */
public interface RawSink extends Closeable {
    void write(Buffer source, long byteCount);

    void flush();

    Timeout timeout();
}
