package unnamed;

import org.tukaani.xz.ArrayCache;

import java.io.InputStream;

/**
 * Builds branch-conversion decoding streams. filterId selects the converter, and the properties
 * bytes carry an optional start offset.
 */
public final class BcjFilterCoder extends Toaster implements StreamParser {
    public final long filterId;
    public final int startOffset;

    public BcjFilterCoder(long j, byte[] bArr) throws sy0 {
        super(10);
        this.filterId = j;
        // Empty properties mean offset 0. Any length other than 0 or 4 is rejected.
        if (bArr.length == 0) {
            this.startOffset = 0;
            return;
        }
        if (bArr.length != 4) {
            throw new sy0("Unsupported BCJ filter properties");
        }
        // Little-endian start offset
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            // Bytes 00 10 00 00 give 0x1000, i.e. 4096.
            i |= (bArr[i2] & 255) << (i2 * 8);
        }
        this.startOffset = i;
    }

    @Override
    public final int getType() {
        int i = BranchFilterInputStream.initFlag;
        return 5;
    }

    @Override
    public final InputStream rewind(InputStream inputStream, ArrayCache config) {
        BranchFilter branchFilter;
        long j = this.filterId;
        int i = this.startOffset;
        if (j == 4) {
            branchFilter = new BcjConverter(false, i);
        } else if (j == 5) {
            branchFilter = new BranchConverter(i, 4, false, false);
        } else if (j == 6) {
            branchFilter = new BranchConverter(i, 0, false, false);
        } else if (j == 7) {
            branchFilter = new BranchConverter(i, false, 1);
        } else if (j == 8) {
            branchFilter = new BranchConverter(i, false, 2);
        } else {
            // An id outside 4 to 9 gives a null filter to the stream.
            branchFilter = j == 9 ? new BranchConverter(i, 5, false, false) : null;
        }
        return new BranchFilterInputStream(inputStream, branchFilter);
    }
}
