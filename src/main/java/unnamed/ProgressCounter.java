package unnamed;

/**
 * Progress state for a streamed extraction: the total input size, the entries seen, and the last
 * percent and time reported, so updates are sent only when they change.
 */
public final class ProgressCounter {
    public final long total;
    public long entries;
    public int lastPercent = -1;
    public long lastReportTime;
    public String lastEntry;

    public ProgressCounter(long total) {
        this.total = total;
    }

    /** Percent of the total for the given count of bytes, kept between 1 and 99. */
    public int percentOf(long done) {
        if (total <= 0) return 1;
        return (int) Math.max(1L, Math.min(99L, done * 100L / total));
    }
}
