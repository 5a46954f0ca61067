package unnamed;

/**
 * The part of XZ for Java's LZMAEncoder that LzmaOptimumEncoder builds on (package-private there):
 * the match finder, the repeat distances, the nice length and the choice getOptimalLength makes.
 */
public abstract class LzmaEncoderBase {
    public final RangeEncoderBase rangeEncoder;
    public final MatchFinder matchFinder;
    public final int posStateBits;
    public final int lc;
    public final int lp;
    public final int niceLength;
    public final int matchCycles;
    public final int[] repDistances = new int[4];
    // -1 for a literal, 0-3 for a repeat distance, else match distance + 4.
    public int back;
    // How far the match finder stands ahead of the coded data.
    public int readAhead = -1;

    public LzmaEncoderBase(RangeEncoderBase rangeEncoder, MatchFinder matchFinder,
                           int posStateBits, int lc, int lp, int fastBytes, int matchCycles) {
        this.rangeEncoder = rangeEncoder;
        this.matchFinder = matchFinder;
        this.posStateBits = posStateBits;
        this.lc = lc;
        this.lp = lp;
        this.niceLength = fastBytes;
        this.matchCycles = matchCycles;
    }

    // The length of the next symbol to code; sets back.
    public abstract int getOptimalLength();

    public LoadResult2 getMatches() {
        ++readAhead;
        return matchFinder.getMatches();
    }

    public void skip(int len) {
        readAhead += len;
        matchFinder.skip(len);
    }
}
