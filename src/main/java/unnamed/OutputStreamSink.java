/*
 * Adapts a plain OutputStream to the XZ library's FinishableOutputStream type. Every write, flush
 * and close passes straight to the wrapped stream unchanged. Because finish is not overridden, the
 * inherited behavior applies.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamSink extends org.tukaani.xz.FinishableOutputStream {
    public final OutputStream stream;

    public OutputStreamSink(OutputStream outputStream) {
        this.stream = outputStream;
    }

    @Override
    public final void close() throws IOException {
        stream.close();
    }

    @Override
    public final void flush() throws IOException {
        stream.flush();
    }

    @Override
    public final void write(int i) throws IOException {
        stream.write(i);
    }

    @Override
    public final void write(byte[] bArr) throws IOException {
        stream.write(bArr);
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        stream.write(bArr, i, i2);
    }
}
