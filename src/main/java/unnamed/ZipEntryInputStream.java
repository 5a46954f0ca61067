/*
 * Wraps a zip4j entry stream so that read failures pass through ZipErrors.wrap, and closing it
 * also closes a second Closeable tied to the entry. close acts only once: it closes the entry
 * stream first and fileRef after it, even when the first close fails, then throws the first error
 * it met without declaring it.
 */
package unnamed;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public final class ZipEntryInputStream extends FilterInputStream {
    public final Closeable fileRef;
    public final FileHeader header;
    public final String entryName;
    /**
     * Set on the first close so later calls return at once; reads are not checked against it.
     */
    public boolean closed;

    public ZipEntryInputStream(ZipInputStream stream, Closeable fileRef, FileHeader header, String entryName) {
        super(stream);
        this.fileRef = fileRef;
        this.header = header;
        this.entryName = entryName;
    }

    @Override
    public int read() throws IOException {
        try {
            return super.read();
        } catch (IOException e) {
            throw ZipErrors.wrap(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return super.read(buffer, offset, length);
        } catch (IOException e) {
            throw ZipErrors.wrap(e);
        }
    }

    @Override
    public void close() {
        Closeable ref = fileRef;
        if (closed) {
            return;
        }
        closed = true;
        IOException closeError = null;
        try {
            super.close();
        } catch (IOException e) {
            closeError = ZipErrors.wrap(e);
        } finally {
            // Reached through finally, so fileRef is closed even when closing the entry stream
            // fails.
            if (ref != null) {
                try {
                    ref.close();
                } catch (IOException e) {
                    // A failure here is only reported when closing the stream itself succeeded.
                    if (closeError == null) {
                        closeError = e;
                    }
                }
            }
        }
        // Example: if both closes fail, the wrapped stream error is thrown and the fileRef error
        // is dropped; if only fileRef fails, its raw IOException is thrown.
        if (closeError != null) throw ZipEntryInputStream.<RuntimeException>sneakyThrow(closeError);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked IOException leaves close, which
        // declares none.
        throw (T) thrown;
    }
}
