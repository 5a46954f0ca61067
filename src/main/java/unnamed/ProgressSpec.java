package unnamed;

/**
 * How the bytes of one split map onto the overall install progress: the total size of all
 * splits, the bytes written before this split, the callback to report to and the status text.
 */
public final class ProgressSpec {
    public final long totalSize;
    public final long baseOffset;
    public final ApiCallback callback;
    public final String statusText;

    public ProgressSpec(long totalSize, long baseOffset, ApiCallback callback, String statusText) {
        this.totalSize = totalSize;
        this.baseOffset = baseOffset;
        this.callback = callback;
        this.statusText = statusText;
    }
}
