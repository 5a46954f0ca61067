/*
 * Tracks the cancellation of one operation. cancel() sets an atomic flag once, interrupts the
 * thread stored in runningThread and runs every cancel hook, while worker code polls isCancelled
 * or throwIfCancelled. Cleanup tasks are kept in a separate list and run in reverse order by
 * runCleanups. All hooks go through runHook, so one failing hook is logged and does not stop the
 * rest.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableOperation {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final CopyOnWriteArrayList cancelHooks = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList cleanupTasks = new CopyOnWriteArrayList();
    public volatile Thread runningThread;

    /** Runs a hook, logging instead of propagating any exception. */
    public static void runHook(Runnable hook) {
        try {
            hook.run();
        } catch (Exception e) {
            Log.w("CancellableOperation", "Cancellation hook failed", e);
        }
    }

    /** Cancels once: interrupts the running thread and runs the cancel hooks. */
    public final void cancel() {
        // compareAndSet lets only the first caller through, so repeated or concurrent cancels run
        // the hooks at most once.
        if (this.cancelled.compareAndSet(false, true)) {
            // Reads the volatile field once, so a concurrent clearRunningThread between the null
            // check and the interrupt cannot cause a null dereference.
            Thread thread = this.runningThread;
            if (thread != null) {
                thread.interrupt();
            }
            Iterator it = this.cancelHooks.iterator();
            while (it.hasNext()) {
                runHook((Runnable) it.next());
            }
        }
    }

    public final void clearRunningThread(Thread expectedThread) {
        // Clears only when the stored thread is still the expected one, so a finishing worker does
        // not erase another thread's registration.
        if (this.runningThread == expectedThread) {
            this.runningThread = null;
        }
    }

    /** Registers a cleanup that deletes the file; runs it at once if already cancelled. */
    public final void scheduleDelete(File fileOrDir, boolean recursive) {
        if (fileOrDir == null) {
            return;
        }
        Runnable task = new DeferredTask3(0, fileOrDir, recursive);
        this.cleanupTasks.add(task);
        // An already-cancelled operation runs the task at once, but the task also stays in the
        // list, so a later runCleanups runs it again.
        if (isCancelled()) {
            runHook(task);
        }
    }

    /** Runs the registered cleanups in reverse order of registration. */
    public final void runCleanups() {
        // Reverses a snapshot, not the shared list. For example, tasks added as A, B, C run as C,
        // B, A.
        ArrayList tasks = new ArrayList(this.cleanupTasks);
        Collections.reverse(tasks);
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            runHook((Runnable) it.next());
        }
    }

    public static void deleteRecursively(File file, boolean recursively) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory() && recursively) {
            File[] files = file.listFiles();
            // listFiles may return null, for example on an I/O error. Children are then skipped,
            // and the delete below on a non-empty directory just returns false.
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child, true);
                }
            }
        }
        file.delete();
    }

    public final boolean isCancelled() {
        // Also true when the current thread's interrupt flag is set, even if cancel() was never
        // called.
        return this.cancelled.get() || Thread.currentThread().isInterrupted();
    }

    public final void throwIfCancelled() {
        if (isCancelled()) {
            throw new CancelException();
        }
    }

    /** Tells whether the throwable is a cancellation, by type or by message. */
    public static boolean isCancellation(Throwable t) {
        if (t instanceof CancelException) {
            return true;
        }
        String msg = t.getMessage();
        if (msg != null) {
            // Lowercasing makes the phrase match case-insensitive. Both spellings of "cancelled"
            // are checked.
            String lower = msg.toLowerCase();
            if (lower.contains("operation cancelled") ||
                    lower.contains("operation canceled") ||
                    lower.contains("task cancelled") ||
                    lower.contains("task canceled") ||
                    lower.contains("\u4efb\u52a1\u5df2\u53d6\u6d88")) {
                return true;
            }
        }
        return false;
    }
}
