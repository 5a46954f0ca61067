/*
 * Polls extraction progress until the shared running flag is cleared or the thread is interrupted.
 * Each pass sleeps 100 ms. At most once every 300 ms, measured against the shared lastReport time,
 * it measures the archive through PrivateZipManager.calculateSize. It turns that figure into a
 * percentage and an estimated volume number for the listener. For a password-protected archive
 * that still shows 0%, it sends a single status message instead of progress.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ExtractProgressTask2 implements Runnable {
    public final String password;
    public final AtomicBoolean running;
    public final AtomicLong lastReport;
    public final File archive;
    public final long totalSize;
    public final int volumeCount;
    public final ProgressListener listener;

    public ExtractProgressTask2(String password, AtomicBoolean running, AtomicLong lastReport,
                                    File archive, long totalSize, int volumeCount, ProgressListener listener) {
        this.password = password;
        this.running = running;
        this.lastReport = lastReport;
        this.archive = archive;
        this.totalSize = totalSize;
        this.volumeCount = volumeCount;
        this.listener = listener;
    }

@Override
    public final void run() {
        AtomicLong localExtractLastProgressUpdate = this.lastReport;
        File localArchiveFile = this.archive;
        long totalSize = this.totalSize;
        int localTotalVolumes = this.volumeCount;
        String localPassword = this.password;
        // A null or empty password means the archive is treated as not encrypted.
        boolean isEncrypted = localPassword != null && !localPassword.isEmpty();
        boolean passwordVerified = false;
        while (this.running.get()) {
try {
                long now = System.currentTimeMillis();
                // Because lastReport is shared, an update recorded elsewhere also delays this
                // report; with 100 ms sleeps, this branch runs about every third pass.
                if (now - localExtractLastProgressUpdate.get() >= 300) {
                    localExtractLastProgressUpdate.set(now);
                    long equalSize = PrivateZipManager.calculateSize(localArchiveFile);
                    // Capped at 99, so this task never reports 100. Math.max keeps a totalSize of
                    // 0 from dividing by zero; for example, 450 of 1000 gives 45.
                    int progress = (int) Math.min(99, (equalSize * 100) / Math.max(1, totalSize));
                    // With 4 volumes and 450 of 1000, 450*4/1000 = 1, plus 1 gives volume 2; the
                    // result is then clamped between 1 and volumeCount.
                    int currentVolume = (int) ((equalSize * localTotalVolumes) / Math.max(1, totalSize)) + 1;
                    currentVolume = Math.max(1, Math.min(localTotalVolumes, currentVolume));

                    // A stop request skips the report; the loop ends after the pause
                    if (this.running.get()) {
                        final ProgressListener listener = this.listener;
                        // The status message is sent on the first qualifying report only; later
                        // reports send nothing until progress rises above 0.
                        if (isEncrypted && progress <= 0) {
                            if (!passwordVerified) {
                                listener.onStatus("\u9a8c\u8bc1\u5bc6\u7801\u4e2d...");
                                passwordVerified = true;
                            }
                        } else {
                            String msg = "[\u5377 " + currentVolume + "/" + localTotalVolumes + "] \u89e3\u538b\u4e2d...";
                            listener.onProgress(progress, msg);
                        }
                    }
                }
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
                // An interrupt during the sleep ends polling at once, even while running is still
                // true.
                break;
            }
        }
    }
}
