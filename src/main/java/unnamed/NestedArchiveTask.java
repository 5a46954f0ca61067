/*
 * Runs one of three background jobs, chosen by state: opening a nested archive entry as a child
 * preview, performing a session operation and handing on its result, or polling extraction
 * progress. Each branch casts the four Object fields to different types, so the constructor
 * arguments must match the state, and the first constructor always sets state 0. For nested
 * previews, the task pushes a child PreviewState onto the activity's history stack. On
 * cancellation or failure it pops that entry again and deletes the temporary cache directory,
 * unless the extracted child file was already attached to the child state.
 */
package unnamed;

import android.text.TextUtils;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NestedArchiveTask implements Runnable {
    public final int state;

    public final Object context;
    public final Object item;
    public final Object source;
    public final Object input;
    // Start time for the nested preview; expected total size for the progress ticker.
    public final long startedAt;

    public NestedArchiveTask(MainActivity context, CancellableOperation item, PreviewState source, NestedPreviewRequest input, long startedAt) {
        this.state = 0;
        this.context = context;
        this.item = item;
        this.source = source;
        this.input = input;
        this.startedAt = startedAt;
    }

    /**
     * Argument order differs from the first constructor because startedAt comes before source and
     * input. State 1 runs a session operation, and any value other than 0 or 1 runs the progress
     * ticker.
     */
    public NestedArchiveTask(Object context, Object item, long startedAt, Object source, Object input, int state) {
        this.state = state;
        this.context = context;
        this.item = item;
        this.startedAt = startedAt;
        this.source = source;
        this.input = input;
    }

    @Override
    public final void run() {
        switch (state) {
            case 0:
                runNestedPreview();
                break;
            case 1:
                runSessionOperation();
                break;
            default:
                runProgressTicker();
                break;
        }
    }

    private void runNestedPreview() {
        final MainActivity activity = (MainActivity) context;
        final CancellableOperation job = (CancellableOperation) item;
        final PreviewState preview = (PreviewState) source;
        final NestedPreviewRequest request = (NestedPreviewRequest) input;
        final long startedAt = this.startedAt;
        final ArrayDeque<PreviewState> history = activity.historyStack;
        MainActivity.bindToCurrentThread(job);
        // These flags steer cleanup in the catch blocks. addedChildSession means a child state
        // sits on the history stack, and renderedChildFile means that state now owns the extracted
        // file and its cache directory.
        boolean addedChildSession = false;
        boolean renderedChildFile = false;
        File cacheDir = null;
        String parentPassword = "";
        try {
            parentPassword = preview.password == null ? "" : preview.password;
            List<String> selectedEntries = request.entries;
            String entryName = request.displayName;
            String targetEntryName = request.entryName;
            // A single selected entry inside a parent with an open session is opened as a child
            // session, with nothing extracted to disk. The child fingerprint derives from the
            // parent fingerprint and the entry names, and the value looked up under it becomes the
            // child password.
            if (selectedEntries.size() == 1 && preview.session != null) {
                String childSourceKey = MainActivity.computeDigestKey(preview.fingerprint, targetEntryName, entryName);
                String childPassword = activity.resolveDisplayName(childSourceKey);
                PreviewSession childSession = preview.session.createChild(activity, targetEntryName, entryName, childPassword, new ActivityHolder(activity, 0));
                PreviewState childState = new PreviewState();
                childState.session = childSession;
                childState.displayName = entryName;
                childState.title = entryName;
                childState.password = childPassword;
                childState.fingerprint = childSourceKey;
                // The child is pushed before populatePreview, so a failure after this point counts
                // as a child already added. A password error is then retried against this top
                // session rather than the parent entry.
                history.addLast(childState);
                addedChildSession = true;
                activity.logPreviewState("nested-child-session-created", startedAt, childState, "entry=" + MainActivity.describeTextDigest(targetEntryName));
                activity.applyPreviewSource();
                activity.runOnUiThread(new RefreshRunnable(activity, job, 2));
                activity.populatePreview(childState, new ActivityHolder(activity, 0));
                // The password is read back from the session after populating. The parent's
                // password is then stored and the child's cached, each under its own fingerprint.
                childState.password = childState.session.getPassword();
                activity.storeArchivePassword(preview.fingerprint, parentPassword);
                activity.cachePasswordChecked(childState.fingerprint, childState.password);
                activity.runOnUiThread(new TextUpdateTask(activity, false, childState.title, childState.listing));
                return;
            }
            // Otherwise the parent archive must exist as a local file so that entries can be
            // extracted from it.
            File parentFile = activity.ensurePreviewFile(preview, "正在加载预览文件...", 100);
            job.throwIfCancelled();
            // The directory name combines the current time with the target entry's hash so that
            // separate previews get separate directories. The job then schedules the directory for
            // deletion.
            cacheDir = new File(activity.getCacheDir(), "nested_preview_" + System.currentTimeMillis() + "_" + Math.abs(targetEntryName.hashCode()));
            job.scheduleDelete(cacheDir, true);
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw new Exception("Unable to create preview cache directory");
            }

            // Extract every selected entry, remembering the one that was asked for.
            File selectedFile = null;
            int total = selectedEntries.size();
            for (int i = 0; i < total; i++) {
                // Each iteration checks for cancellation first and posts its index and the total
                // to the UI; the second of three entries reports index 1, total 3.
                job.throwIfCancelled();
                String entry = selectedEntries.get(i);
                String displayLabel = MainActivity.lastPathSegment(entry);
                activity.runOnUiThread(new ShowProgressRunnable(displayLabel, i, total, 1, activity));
                File out = PrivateZipManager.extractEntry(activity, parentFile, parentPassword, entry, cacheDir, new InsetsAnimationState(activity, job, i, total, displayLabel));
                if (TextUtils.equals(entry, targetEntryName)) selectedFile = out;
            }

            // A target that is not among the selected entries, or an extraction that left no file,
            // fails here.
            if (selectedFile == null || !selectedFile.exists()) throw new Exception("Unable to read nested archive");
            activity.storeArchivePassword(preview.fingerprint, parentPassword);
            PreviewState childState = new PreviewState();
            childState.file = selectedFile;
            childState.ready = true;
            childState.cacheFile = cacheDir;
            childState.displayName = entryName;
            childState.title = entryName;
            childState.fingerprint = MainActivity.computeDigestKey(preview.fingerprint, targetEntryName, entryName);
            childState.password = activity.resolveDisplayName(childState.fingerprint);
            history.addLast(childState);
            addedChildSession = true;
            // From here the cache directory is kept, because the pushed child state references it
            // as cacheFile.
            renderedChildFile = true;
            activity.logPreviewState("nested-child-file-created", startedAt, childState, "entry=" + MainActivity.describeTextDigest(targetEntryName));
            activity.applyPreviewSource();
            activity.runOnUiThread(new RefreshRunnable(activity, job, 3));
            activity.startPreview(selectedFile, true, entryName, childState.password);
        } catch (CancelException e) {
            // On cancellation the half-built child is undone. The cache directory is deleted
            // unless it was handed over, and a pushed but unrendered child, such as one from the
            // session path, is popped.
            if (cacheDir != null && cacheDir.exists() && !renderedChildFile) {
                MainActivity.deleteRecursively(cacheDir);
            }
            if (addedChildSession && !renderedChildFile) {
                MainActivity.deleteExtractionTarget(history.pollLast());
                activity.applyPreviewSource();
            }
            activity.resetState2();
        } catch (Exception e) {
            String error = e.getMessage();
            boolean passwordError = MainActivity.isPasswordError(error);
            activity.logPreviewState("nested-error", startedAt, activity.getTopSession(), "passwordError=" + passwordError + " childAdded=" + addedChildSession + " error=" + MainActivity.describeTextDigest(error));
            if (cacheDir != null && cacheDir.exists() && !renderedChildFile) {
                MainActivity.deleteRecursively(cacheDir);
            }
            // A password error before a child was added came from reading the parent entry, so the
            // retry targets the parent and gets a listener. After a child was added, the retry
            // targets the current top session, which is that child.
            if (passwordError && !addedChildSession) {
                activity.setRetryPending("parent_entry", preview, request, request.entryName, new PasswordRetryListener(activity, request, 1));
            } else if (passwordError) {
                activity.setRetryPending("child_archive", activity.getTopSession(), request, request.entryName, null);
            }
            // Other errors after a push pop the child. A password error instead leaves the child
            // on the stack for the retry.
            if (!passwordError && addedChildSession) {
                MainActivity.deleteExtractionTarget(history.pollLast());
                activity.applyPreviewSource();
            }
            activity.runOnUiThread(new ArchiveErrorTask(activity, error, 9));
        }
    }

    /**
     * Performs the operation with a context that bundles the session, the progress callback and
     * the start time. Any exception becomes a failed LoadResult2, so a result is dispatched in
     * every case.
     */
    private void runSessionOperation() {
        ArchiveSession session = (ArchiveSession) context;
        ResultCallback2 callback = (ResultCallback2) item;
        SessionOperation operation = (SessionOperation) source;
        ResultCallback2 resultCallback = (ResultCallback2) input;
        long startedAt = this.startedAt;
        OperationContext operationContext = new OperationContext(session, callback, startedAt);
        LoadResult2 result;
        try {
            result = operation.perform(operationContext);
        } catch (SecurityException e) {
            String message = ArchiveSession.describeError(e);
            result = new LoadResult2(null, 2, message);
        } catch (Exception e) {
            result = LoadResult2.failure(ArchiveSession.describeError(e));
        }
        // The result is not delivered here. It is handed to the session's executor inside a
        // ResultDispatchTask in its state 1.
        session.executor.execute(new ResultDispatchTask(session, startedAt, resultCallback, result, 1));
    }

    private void runProgressTicker() {
        AtomicBoolean running = (AtomicBoolean) context;
        File outputDir = (File) item;
        long expectedSize = this.startedAt;
        // Element 0 records whether the one-time message was sent, and it is shared with whoever
        // created the task.
        boolean[] messageShown = (boolean[]) source;
        ProgressListener listener = (ProgressListener) input;
        int tick = 0;
        while (running.get()) {
            try {
                // Percent is the bytes written so far over the expected size, capped at 95, so 50
                // MB of 100 MB gives 50. In the else branch, 48 maps to 8 + 47 * 90 / 94 = 53 and
                // 95 maps to 98.
                int percent = (int) Math.min(95L, PrivateZipManager.sizeOf(outputDir) * 100L / Math.max(1L, expectedSize));
                // tick % 3 + 1 cycles through 1, 2, 3, so the dot count animates on each
                // half-second tick.
                String dots = PrivateZipManager.dots(tick % 3 + 1);
                // The flag is re-checked after the size scan, so no progress is reported if
                // running was cleared during the scan.
                if (running.get()) {
                    // Nothing has been written yet, so progress stays at 8. A message is sent
                    // once, and after that only the animated text is updated.
                    if (percent <= 0) {
                        if (!messageShown[0]) {
                            listener.onMessage("\u9a8c\u8bc1\u5bc6\u7801\u4e2d...");
                            messageShown[0] = true;
                        }
                        listener.onProgress(8, "\u9a8c\u8bc1\u5bc6\u7801\u4e2d" + dots);
                    } else {
                        // Maps 1..95 percent onto the 8..98 progress range.
                        listener.onProgress(8 + (int) ((long) (Math.max(1, Math.min(95, percent)) - 1) * 90 / Math.max(1, 94)),
                                "\u89e3\u538b\u4e2d" + dots);
                    }
                }
                tick++;
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                // An interrupt ends the ticker immediately, even in the middle of its sleep.
                break;
            }
        }
    }

}
