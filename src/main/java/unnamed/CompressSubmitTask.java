/*
 * Background job that either submits a folder for compression or opens an archive for preview,
 * with the mode choosing which. Both paths bind the cancellable operation to the running thread
 * and check for cancellation between slow steps. They report outcomes to the UI through
 * runOnUiThread and release the operation in finally. Mode 0 turns a document tree URI into a
 * compression task: it prefers a readable filesystem path and falls back to the tree URI itself.
 * Other modes resolve a file for the archive, copying it to a cache when no readable path exists,
 * and hand it to startPreview.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.util.Log;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.ArrayList;

public final class CompressSubmitTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final CancellableOperation operation;
    public final Uri uri;
    public final String password;

    public CompressSubmitTask(MainActivity mainActivity, CancellableOperation operation, Uri uri, String password, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.operation = operation;
        this.uri = uri;
        this.password = password;
    }

    @Override
    public final void run() {
        MainActivity activity;
        CancellableOperation operation;
        switch (this.mode) {
            case 0: {
                activity = this.activity;
                Uri uri = this.uri;
                String password = this.password;
                operation = this.operation;
                MainActivity.bindToCurrentThread(operation);
                try {
                    operation.throwIfCancelled();
                    DocumentFile documentFile = DocumentFile.fromTreeUri(activity, uri);
                    // A URI that does not resolve to a directory only shows a toast, and no task
                    // is queued.
                    if (!documentFile.isDirectory()) {
                        activity.runOnUiThread(new ToastTask(activity, 29));
                    } else {
                        activity.runOnUiThread(new ProgressMessageTask2(activity, 0));
                        operation.throwIfCancelled();
                        // A shortage of space only posts a message. The submission still continues
                        // after it.
                        if (!activity.hasEnoughSpace(MainActivity.calculateDocumentSize(documentFile, operation))) {
                            activity.runOnUiThread(new ProgressMessageTask2(activity, 1));
                        }
                        // The stage target supplies the output directory. A null directory ends
                        // the job with an error message derived from the result. A non-null notice
                        // is shown without stopping the job.
                        ExtractResult result = activity.resolveStageTarget(true);
                        File outputDir = (File) result.directory;
                        if (outputDir == null) {
                            activity.runOnUiThread(new ArchiveErrorTask(activity, MainActivity.resolveOutputDirMessage(result), 8));
                        } else {
                            if (result.notice != null) {
                                activity.runOnUiThread(new ResultDialogRunnable(activity, result, 3));
                            }
                            operation.throwIfCancelled();
                            File previewDir = activity.createArchiveFile(outputDir);
                            // A null destination only posts a message, and nothing is queued.
                            if (previewDir == null) {
                                activity.runOnUiThread(new ProgressMessageTask2(activity, 2));
                            } else {
                                File fileDirect = null;
                                String path = activity.getFilePathFromUri(uri);
                                if (path != null) {
                                    fileDirect = new File(path);
                                    // The direct path is used only when it exists, is a directory
                                    // and is readable. Otherwise control falls through to the
                                    // tree-URI submission below.
                                    if (fileDirect.exists() && fileDirect.isDirectory() && fileDirect.canRead()) {
                                        activity.runOnUiThread(new ProgressMessageTask2(activity, 3));
                                        ArrayList sources = new ArrayList<>();
                                        sources.add(fileDirect);
                                        // Only a digest of the password goes into the log. The
                                        // password text itself goes into the builder's location
                                        // field.
                                        String digest = MainActivity.describeSecretDigest(password);
                                        // The activity's cancelled2 flag is what the log shows as
                                        // deviceBound and what the task stores as recursive.
                                        boolean recursive = activity.cancelled2;
                                        Log.w("MainActivity", "compress submit mode=folder_direct dest=" + previewDir.getAbsolutePath() + " password=" + digest + " deviceBound=" + recursive + " source=" + fileDirect.getAbsolutePath());

                                        // A type 1 task carries absolute source paths. The type 2
                                        // task below carries the tree URI string in title instead.
                                        // Both store the destination path in subtitle.
                                        TaskBuilder builder = new TaskBuilder(1);
                                        builder.paths = MainActivity.toAbsolutePaths(sources);
                                        builder.subtitle = previewDir.getAbsolutePath();
                                        builder.location = password;
                                        builder.recursive = recursive;
                                        builder.includeHidden = true;
                                        MainActivity.applyPickResult(builder, result);
                                        activity.enqueueTask(builder.build());
                                        return;
                                    }
                                }
                                activity.runOnUiThread(new ProgressMessageTask2(activity, 4));
                                String digest = MainActivity.describeSecretDigest(password);
                                boolean recursive1 = activity.cancelled2;
                                Log.w("MainActivity", "compress submit mode=folder_tree dest=" + previewDir.getAbsolutePath() + " password=" + digest + " deviceBound=" + recursive1 + " treeUri=" + uri);
                                TaskBuilder builder1 = new TaskBuilder(2);
                                builder1.title = uri.toString();
                                builder1.subtitle = previewDir.getAbsolutePath();
                                builder1.location = password;
                                builder1.recursive = recursive1;
                                builder1.includeHidden = true;
                                MainActivity.applyPickResult(builder1, result);
                                activity.enqueueTask(builder1.build());
                            }
                        }
                    }
                } catch (CancelException ignored) {
                } catch (Exception ex) {
                    // An error raised after cancellation shows no dialog, and a CancelException is
                    // ignored silently.
                    if (!MainActivity.isCancelled(operation)) {
                        ex.printStackTrace();
                        activity.runOnUiThread(new ErrorTask(activity, ex, 4));
                    }
                } finally {
                    // Runs on every exit, including the early return after a direct submission, so
                    // the operation is released on success, error and cancellation alike.
                    activity.releaseTask(operation);
                }
                break;
            }
            default: {
                activity = this.activity;
                Uri uri = this.uri;
                String password = this.password;
                operation = this.operation;
                MainActivity.bindToCurrentThread(operation);
                try {
                    operation.throwIfCancelled();
                    String path = activity.getFilePathFromUri(uri);
                    File direct;
                    boolean cached;
                    // A filesystem path is used in place only if it exists and is readable.
                    // Otherwise the URI content is cached, and cached records whether the returned
                    // file is that copy, which startPreview receives.
                    if (path != null) {
                        direct = new File(path);
                        if (direct.exists() && direct.canRead()) {
                            cached = false;
                        } else {
                            direct = activity.cachePreviewSource(uri, operation);
                            cached = direct != null;
                        }
                    } else {
                        direct = activity.cachePreviewSource(uri, operation);
                        cached = direct != null;
                    }
                    operation.throwIfCancelled();
                    // Either a failed cache copy or a missing file leads to a toast and a reset.
                    if (direct == null || !direct.exists()) {
                        activity.runOnUiThread(new ToastTask(activity, 0));
                        activity.resetState2();
                    } else {
                        String name = activity.getFileNameFromUri(uri);
                        // A missing or empty display name falls back to the file's own name.
                        if (name == null || name.isEmpty()) {
                            name = direct.getName();
                        }
                        activity.startPreview(direct, cached, name, password);
                    }
                } catch (CancelException cancelled) {
                    // Unlike mode 0, cancellation here resets the activity state. A
                    // PreviewException gets its own message before the same reset.
                    activity.resetState2();
                } catch (PreviewException previewError) {
                    activity.runOnUiThread(new CopyRunnable(activity, 9, previewError));
                    activity.resetState2();
                } catch (Exception ex) {
                    // An exception that arrives after cancellation neither reports anything nor
                    // resets here.
                    if (!MainActivity.isCancelled(operation)) {
                        activity.runOnUiThread(new ErrorTask(activity, ex, 0));
                        activity.resetState2();
                    }
                } finally {
                    activity.releaseTask(operation);
                }
                break;
            }
        }
    }
}
