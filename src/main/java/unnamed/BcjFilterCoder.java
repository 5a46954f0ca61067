/*
 * Wraps an input stream with the tukaani branch-conversion filter chosen by a numeric filter id,
 * using a start offset parsed from the filter properties. The properties must be either empty,
 * giving offset 0, or exactly four bytes; any other length is rejected at construction.
 */
package unnamed;

import org.tukaani.xz.ArrayCache;

import java.io.InputStream;

public final class BcjFilterCoder extends Toaster implements StreamParser {
    public final long filterId;
    public final int startOffset;

    /**
     * Throws for property arrays whose length is neither 0 nor 4, so every constructed coder has a
     * valid startOffset.
     */
    public BcjFilterCoder(long j, byte[] bArr) throws org.tukaani.xz.UnsupportedOptionsException {
        super(10);
        this.filterId = j;
        if (bArr.length == 0) {
            this.startOffset = 0;
            return;
        }
        if (bArr.length != 4) {
            throw new org.tukaani.xz.UnsupportedOptionsException("Unsupported BCJ filter properties");
        }
        // Little-endian start offset
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            // For example, the bytes {0x10, 0x00, 0x00, 0x00} give 16, and {0x00, 0x01, 0x00,
            // 0x00} give 256.
            i |= (bArr[i2] & 255) << (i2 * 8);
        }
        this.startOffset = i;
    }

    @Override
    public final int getType() {
        int i = BranchFilterInputStream.initFlag;
        // Returns the constant 5 whatever the filter id.
        return 5;
    }

    @Override
    public final InputStream rewind(InputStream inputStream, CalendarItemStyle config) {
        org.tukaani.xz.simple.SimpleFilter branchFilter;
        long j = this.filterId;
        int i = this.startOffset;
        // Ids 4 to 9 select the X86, PowerPC, IA64, ARM, ARMThumb and SPARC filters, each built
        // with false for the encoder flag, so the stream decodes. Any other id passes a null
        // filter to BranchFilterInputStream.
        if (j == 4) {
            branchFilter = new org.tukaani.xz.simple.X86(false, i);
        } else if (j == 5) {
            branchFilter = new org.tukaani.xz.simple.PowerPC(false, i);
        } else if (j == 6) {
            branchFilter = new org.tukaani.xz.simple.IA64(false, i);
        } else if (j == 7) {
            branchFilter = new org.tukaani.xz.simple.ARM(false, i);
        } else if (j == 8) {
            branchFilter = new org.tukaani.xz.simple.ARMThumb(false, i);
        } else {
            branchFilter = j == 9 ? new org.tukaani.xz.simple.SPARC(false, i) : null;
        }
        return new BranchFilterInputStream(inputStream, branchFilter);
    }
}
