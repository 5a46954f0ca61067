package unnamed;

/**
 * The window of XZ for Java's LZEncoder that LzmaOptimumEncoder reads (package-private there).
 * As there, a hash-chain or binary-tree finder gives getMatches and skip.
 */
public abstract class MatchFinder {
    public byte[] buf;
    public int readPos = -1;
    public int writePos;

    // The matches at readPos, after moving it one byte on.
    public abstract LoadResult2 getMatches();

    public abstract void skip(int len);

    // The length of the match at distance dist + 1 back from readPos, up to lenLimit.
    public int getMatchLength(int dist, int lenLimit) {
        int backPos = readPos - dist - 1;
        int len = 0;
        while (len < lenLimit && buf[readPos + len] == buf[backPos + len]) {
            ++len;
        }
        return len;
    }
}
