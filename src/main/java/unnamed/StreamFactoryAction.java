/*
 * Runs one of four Commons Compress provider lookups as a PrivilegedAction. The kind selects
 * archive input, archive output, compressor input or compressor output providers.
 */
package unnamed;

import java.security.PrivilegedAction;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

public final class StreamFactoryAction implements PrivilegedAction {
    public final int kind;

    public StreamFactoryAction(int i) {
        this.kind = i;
    }

    @Override // java.security.PrivilegedAction
    public final Object run() {
        switch (this.kind) {
            case 0:
                return ArchiveStreamFactory.findAvailableArchiveInputStreamProviders();
            case 1:
                return ArchiveStreamFactory.findAvailableArchiveOutputStreamProviders();
            case 2:
                return CompressorStreamFactory.findAvailableCompressorInputStreamProviders();
            // Any kind other than 0, 1 or 2, negatives included, returns compressor output
            // providers.
            default:
                return CompressorStreamFactory.findAvailableCompressorOutputStreamProviders();
        }
    }
}
