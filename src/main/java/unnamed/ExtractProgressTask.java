/*
 * Polls an archive file's size every 300 ms while the shared running flag is true, and turns the
 * size into callbacks on a ProgressListener. Another thread ends the loop by clearing the flag or
 * by interrupting this thread.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExtractProgressTask implements Runnable {
    public final AtomicBoolean running;
    public final int volumeCount;
    public final long totalBytes;
    public final File archive;
    public final String password;
    public final ProgressListener listener;

    public ExtractProgressTask(String password, AtomicBoolean running, File archive, long totalBytes, int volumeCount, ProgressListener listener) {
        this.password = password;
        this.running = running;
        this.archive = archive;
        this.totalBytes = totalBytes;
        this.volumeCount = volumeCount;
        this.listener = listener;
    }

    @Override
    public final void run() {
        File f = this.archive;
        long totalBytes = this.totalBytes;
        int volumeCount = this.volumeCount;
        ProgressListener progressListener = this.listener;
        boolean hasPassword = this.password != null && !this.password.isEmpty();
        boolean[] verifyingCallbackSent = new boolean[]{false};
        while (this.running.get()) {
            long done = StorageUtils.sizeOf(f);
            // Percent stops at 99, and the divisor is at least 1, so a totalBytes of 0 cannot
            // divide by zero. Example: 450 of 1000 bytes over 3 volumes gives 45 percent and
            // volume 450*3/1000+1 = 2; at 1000 bytes the volume formula gives 4, which is clamped
            // to 3.
            int percent = (int) Math.min(99L, (100L * done) / Math.max(1L, totalBytes));
            int currentVolume = Math.max(1, Math.min(volumeCount, ((int) ((done * ((long) volumeCount)) / Math.max(1L, totalBytes))) + 1));
            if (this.running.get()) {
                // With a password and no progress yet, a single status message is sent in place of
                // progress, only once per run.
                if (!hasPassword || percent > 0) {
                    progressListener.onProgress(percent, "[\u5377 " + currentVolume + "/" + volumeCount + "] \u89e3\u538b\u4e2d...");
                } else if (!verifyingCallbackSent[0]) {
                    progressListener.onStatus("\u9a8c\u8bc1\u5bc6\u7801\u4e2d...");
                    verifyingCallbackSent[0] = true;
                }
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
