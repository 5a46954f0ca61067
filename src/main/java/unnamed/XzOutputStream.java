/*
 * Writes a single XZ block to out. The constructor chains the filter encoders in front of a byte
 * counter and writes the block header with its CRC32. Each write then feeds data through the chain
 * and the integrity check, and finish pads the compressed data and appends the check value. The
 * counter tracks compressed bytes and bytesWritten tracks uncompressed ones; both are checked
 * against limits after every write, flush and finish. finish completes the block but does not
 * close out.
 */
package unnamed;

import org.tukaani.xz.ArrayCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class XzOutputStream extends org.tukaani.xz.FinishableOutputStream {
    public final long sizeLimit;
    public final OutputStream out;
    public final CountingOutputStream counter;
    public final Check check;
    public org.tukaani.xz.FinishableOutputStream filterChain;
    public long bytesWritten = 0L;
    public final int headerSize;
    public final byte[] singleByte = new byte[1];

    public XzOutputStream(OutputStream out, StreamFilter[] filters, Check check, ArrayCache arrayCache) throws IOException {
        this.out = out;
        this.check = check;
        counter = new CountingOutputStream(out);
        filterChain = counter;

        // The chain is built from the last filter back, so filters[0] ends up outermost. Data
        // passes through filters[0] first, and the last filter writes into the counter.
        for (int i = filters.length - 1; i >= 0; --i) {
            filterChain = filters[i].createEncoder(filterChain, arrayCache);
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // Byte 0 is a placeholder for the size field filled in below; byte 1 stores the filter
        // count minus one.
        header.write(0);
        header.write(filters.length - 1);

        for (int i = 0; i < filters.length; ++i) {
            org.tukaani.xz.common.EncoderUtil.encodeVLI(header, filters[i].getFilterId());
            byte[] properties = filters[i].getProperties();
            org.tukaani.xz.common.EncoderUtil.encodeVLI(header, properties.length);
            header.write(properties);
        }

        // Pad the header to a multiple of four bytes.
        while ((header.size() & 3) != 0) {
            header.write(0);
        }

        byte[] headerBytes = header.toByteArray();
        // Adds four bytes for the CRC32 written after the header. For example, one filter whose ID
        // and property length take one byte each, with one property byte, gives a 5-byte header
        // padded to 8. headerSize is then 12, and byte 0 becomes 8 / 4 = 2.
        headerSize = headerBytes.length + 4;
        // 1024 bytes is the largest block header the XZ format allows.
        if (headerSize > 1024) {
            throw new org.tukaani.xz.UnsupportedOptionsException();
        } else {
            headerBytes[0] = (byte) (headerBytes.length / 4);
            out.write(headerBytes);
            org.tukaani.xz.common.EncoderUtil.writeCRC32(out, headerBytes);
            // 9223372036854775804 is Long.MAX_VALUE - 3. Subtracting the header size and check.checkId
            // leaves room for both within that bound.
            sizeLimit = 9223372036854775804L - (long) headerSize - (long) check.checkId;
        }
    }

    @Override
    public final void flush() throws IOException {
        // Flushes through every filter so buffered compressed output reaches the counter before
        // the limits are checked.
        filterChain.flush();
        checkSizeLimit();
    }

    @Override
    public final void finish() {
        try {
            filterChain.finish();
            checkSizeLimit();

            // Pads the compressed data with zeros to a multiple of four, based on the count in
            // counter.size, before the check value is written.
            for (long count = counter.size; (count & 3L) != 0L; ++count) {
                out.write(0);
            }

            out.write(check.finish());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void checkSizeLimit() throws org.tukaani.xz.XZIOException {
        // The compressed count must stay between zero and sizeLimit. bytesWritten is only checked
        // for wrapping negative.
        if (counter.size >= 0L && counter.size <= sizeLimit && bytesWritten >= 0L) {
        } else {
            throw new org.tukaani.xz.XZIOException("XZ Stream has grown too big");
        }
    }

    @Override
    public final void write(int value) throws IOException {
        // Routes through the array write so the check and counters are updated in one place. The
        // one-byte buffer is reused on every call.
        singleByte[0] = (byte) value;
        write(singleByte, 0, 1);
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        // The check is computed over the uncompressed input, after the same bytes are handed to
        // the encoder chain.
        filterChain.write(buffer, offset, length);
        check.update(buffer, offset, length);
        bytesWritten += (long) length;
        checkSizeLimit();
    }

    // Rethrows any throwable unchecked, since finish declares no exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
