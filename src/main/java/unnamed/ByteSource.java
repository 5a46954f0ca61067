/*
 * Declares a closeable source that reads bytes into an okio Buffer and exposes an okio Timeout.
 */
package unnamed;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface ByteSource extends Closeable {
   long read(final Buffer sink, final long byteCount);

   Timeout timeout();
}
