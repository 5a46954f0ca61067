package unnamed;

import org.apache.commons.compress.utils.InputStreamStatistics;

/**
 * A small adapter chosen by kind around one target. Kind 14 wraps a compressed input stream and
 * reports how many compressed bytes it has read (the byte count ArchiveService's TAR.ZST progress
 * is measured in). Kind 11 follows an OperationContext for cancellation: the work is cancelled once
 * the session is closed or has moved on to another request. Kind 2 holds the activity that a
 * list of install packages opens the chosen package from (FileItemClickListener).
 */
public final class CountedClickListener implements InputStreamStatistics, ProgressListener {
    public final int kind;
    public final Object target;

    public CountedClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public long getCompressedCount() {
        if (target instanceof InputStreamStatistics) {
            return ((InputStreamStatistics) target).getCompressedCount();
        }
        return -1L;
    }

    @Override
    public long getUncompressedCount() {
        if (target instanceof InputStreamStatistics) {
            return ((InputStreamStatistics) target).getUncompressedCount();
        }
        return -1L;
    }

    @Override
    public boolean isCancelled() {
        if (target instanceof OperationContext) {
            return !((OperationContext) target).isCurrent() || Thread.currentThread().isInterrupted();
        }
        return Thread.currentThread().isInterrupted();
    }
}
