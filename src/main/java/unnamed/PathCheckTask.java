/*
 * Runnable with two jobs chosen by mode. Mode 0 and the default mode check a typed directory path,
 * for MainActivity and SettingsActivity. An empty or invalid entry puts the current directory back
 * in the field. A valid entry replaces the directory in the shared one-element array, clears the
 * companion string and the search field, and runs the reload callback. Mode 1 loads an archive
 * preview under a CancellableOperation, reports cancellation, password failures and other errors
 * to MainActivity, and releases the job on every exit. Fields are loosely typed and cast per mode,
 * so each constructor must be paired with its mode.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;
import java.io.Serializable;

public final class PathCheckTask implements Runnable {
    public final int mode;
    public final AppCompatActivity activity;
    public final Object primary;
    public final Serializable firstData;
    public final Serializable secondData;
    public final Object secondary;
    public final Object callback;

    /**
     * Used for mode 0 and the settings mode. currentDir and currentPath act as one-element holders that
     * this task writes results back into.
     */
    public PathCheckTask(AppCompatActivity activity, EditText pathInput, File[] currentDir, String[] currentPath, EditText searchInput, Runnable reload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primary = pathInput;
        this.firstData = currentDir;
        this.secondData = currentPath;
        this.secondary = searchInput;
        this.callback = reload;
    }

    @Override
    public final void run() {
        File canonicalFile;
        switch (this.mode) {
            // Mode 0 works against MainActivity and only accepts paths inside its external storage
            // root.
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                EditText editText = (EditText) this.primary;
                File[] fileArr = (File[]) this.firstData;
                String[] strArr = (String[]) this.secondData;
                TextView textView = (EditText) this.secondary;
                Runnable runnable = (Runnable) this.callback;
                // A field with no text counts as an empty path.
                String path = editText.getText() != null ? StringUtils2.textOf(editText) : "";
                // Empty input rewrites the field with the current directory and puts the cursor at
                // the end, without reloading.
                if (path.isEmpty()) {
                    editText.setText(fileArr[0].getAbsolutePath());
                    editText.setSelection(editText.getText().length());
                } else {
                    File file = new File(path);
                    // The path must exist, be a directory and lie inside external storage.
                    // Otherwise the user sees a warning and the field reverts, so a file path or a
                    // missing folder both revert.
                    if (!file.exists() || !file.isDirectory() || !MainActivity.isInsideExternalStorage(file)) {
                        Toaster.show(0, mainActivity, "路径无效或超出 " + MainActivity.externalStorageRoot().getAbsolutePath());
                        editText.setText(fileArr[0].getAbsolutePath());
                        editText.setSelection(editText.getText().length());
                    } else {
                        // Canonical resolution removes links and dot segments; if it throws, the
                        // absolute path is stored instead.
                        try {
                            canonicalFile = file.getCanonicalFile();
                        } catch (Exception unused) {
                            canonicalFile = file.getAbsoluteFile();
                        }
                        // Writing into the shared array is how the new directory reaches the
                        // caller, which keeps reading element 0.
                        fileArr[0] = canonicalFile;
                        // The length check lets a caller pass an empty array when there is no
                        // string to reset.
                        if (strArr.length > 0) {
                            strArr[0] = "";
                        }
                        if (textView != null) {
                            textView.setText("");
                        }
                        // The reload runs only after the directory and search text are updated, so
                        // it sees the new location.
                        runnable.run();
                    }
                }
                return;
            // Mode 1 posts its UI updates with runOnUiThread instead of touching views directly.
            case 1:
                MainActivity mainActivity2 = (MainActivity) this.activity;
                CancellableOperation job = (CancellableOperation) this.primary;
                PreviewState previewState = (PreviewState) this.secondary;
                String displayName = (String) this.firstData;
                String overridePassword = (String) this.secondData;
                EntryHolder entry = (EntryHolder) this.callback;
                // Binding the job to the running thread is paired with releaseTask in the finally
                // block, which runs on every exit path.
                MainActivity.bindToCurrentThread(job);
                try {
                    // A job cancelled before work starts leaves here through CancelException.
                    job.throwIfCancelled();
                    // When a session is already open, the preview is filled and the password
                    // cached. Otherwise the preview file is loaded with a progress message.
                    if (previewState.session != null) {
                        mainActivity2.populatePreview(previewState, new ActivityHolder(mainActivity2, 0));
                        mainActivity2.cachePasswordChecked(previewState.fingerprint, previewState.password);
                        mainActivity2.runOnUiThread(new TextUpdateTask(mainActivity2, mainActivity2.hasMultipleTasks(), previewState.title, previewState.listing));
                    } else {
                        mainActivity2.startPreview(mainActivity2.ensurePreviewFile(previewState, "正在加载预览文件...", 100), previewState.keepAfterUse, displayName, overridePassword);
                    }
                } catch (CancelException cancelled) {
                    // Cancellation is not reported as an error; the state is reset instead.
                    mainActivity2.resetState2();
                } catch (Exception e) {
                    // Errors from a job that was already cancelled are dropped without a message.
                    if (!MainActivity.isCancelled(job)) {
                        // A null exception message is replaced by a fixed fallback text, so the
                        // checks below always get a string.
                        String message = e.getMessage() == null ? "无法读取预览文件" : e.getMessage();
                        if (MainActivity.isPasswordError(message)) {
                            // A password failure sets up a retry. Its key is the entry's source
                            // key, or child_archive or current_archive when there is no entry,
                            // depending on whether several tasks are running.
                            mainActivity2.setRetryPending(entry != null ? entry.sourceKey : mainActivity2.hasMultipleTasks() ? "child_archive" : "current_archive", previewState, null, entry != null ? entry.entryPath : null, null);
                        }
                        // The error is shown in every case that was not cancelled, including after
                        // a retry was set up.
                        mainActivity2.runOnUiThread(new ArchiveErrorTask(mainActivity2, message, 7));
                    }
                } finally {
                    mainActivity2.releaseTask(job);
                }
                return;
            // The default mode repeats mode 0 for SettingsActivity, with its own storage check,
            // its own canonicalisation helper and a different warning text.
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                EditText editText2 = (EditText) this.primary;
                File[] fileArr2 = (File[]) this.firstData;
                String[] strArr2 = (String[]) this.secondData;
                TextView textView2 = (EditText) this.secondary;
                Runnable refreshTask = (Runnable) this.callback;
                String path2 = editText2.getText() != null ? StringUtils2.textOf(editText2) : "";
                if (path2.isEmpty()) {
                    editText2.setText(fileArr2[0].getAbsolutePath());
                    editText2.setSelection(editText2.getText().length());
                } else {
                    File file2 = new File(path2);
                    if (!file2.exists() || !file2.isDirectory() || !SettingsActivity.isWithinExternalStorage(file2)) {
                        Toaster.show(0, settingsActivity, "路径无效或无读取权限");
                        editText2.setText(fileArr2[0].getAbsolutePath());
                        editText2.setSelection(editText2.getText().length());
                    } else {
                        fileArr2[0] = SettingsActivity.canonicalOrAbsolute(file2);
                        if (strArr2.length > 0) {
                            strArr2[0] = "";
                        }
                        if (textView2 != null) {
                            textView2.setText("");
                        }
                        refreshTask.run();
                    }
                }
                return;
        }
    }

    /**
     * Mode 1 constructor: the display name and override password go into the Serializable fields
     * and the entry into callback.
     */
    public PathCheckTask(MainActivity mainActivity, CancellableOperation job, PreviewState previewState, String displayName, String overridePassword, EntryHolder entry) {
        this.mode = 1;
        this.activity = mainActivity;
        this.primary = job;
        this.secondary = previewState;
        this.firstData = displayName;
        this.secondData = overridePassword;
        this.callback = entry;
    }
}
