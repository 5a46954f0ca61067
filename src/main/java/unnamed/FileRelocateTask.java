/*
 * Resolves the storage parent of the first file in a shared array, writes it back into slot 0, and
 * then runs the first callback, which therefore sees the updated file in the array. Both modes
 * behave the same. When resolveStorageParent returns null, neither the array nor the callback is
 * touched.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

import java.io.File;

public final class FileRelocateTask implements Runnable {
    public final int mode;
    public final File[] files;
    public final Runnable[] callbacks;

    public FileRelocateTask(MainActivity mainActivity, File[] fileArray, Runnable[] runnableArray, int mode) {
        this.mode = mode;
        this.files = fileArray;
        this.callbacks = runnableArray;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                File[] fileArray = this.files;
                File stagedFile = MainActivity.resolveStorageParent(fileArray[0]);
                if (stagedFile != null) {
                    fileArray[0] = stagedFile;
                    this.callbacks[0].run();
                }
                break;
            }
            default: {
                File[] fileArray = this.files;
                File candidate = MainActivity.resolveStorageParent(fileArray[0]);
                if (candidate != null) {
                    fileArray[0] = candidate;
                    this.callbacks[0].run();
                }
                break;
            }
        }
    }
}
