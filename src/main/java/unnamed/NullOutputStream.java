/*
 * Output stream that discards every byte written, with one shared NULL instance for callers.
 */
package unnamed;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    public static final NullOutputStream NULL;

    static {
        NULL = new NullOutputStream();
    }

    @Override // java.io.OutputStream
    public final void write(int i) {
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bArr) {
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bArr, int i, int i2) {
    }
}
