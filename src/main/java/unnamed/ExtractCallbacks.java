/*
 * Implements five callback interfaces in one class, with two untyped fields whose meaning depends
 * on which callback runs. get reads them as an activity and a document, onRenamed as a path set
 * and a preview handler, onResult as a provider array and a view, onPathSelected as an activity
 * and a Uri, and write as an extract callback and an entry name. An instance must only be invoked
 * through the interface that matches the values it was built with, otherwise the casts throw
 * ClassCastException.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZipException;

public final class ExtractCallbacks implements ValueProvider, RenameCallback, PathCallback, ResultCallback2, ISequentialOutStream {
    public final Object source;
    public final Object target;

    public ExtractCallbacks(SettingsActivity activity, ItemProvider[] providers, TextView emptyView) {
        this.source = providers;
        this.target = emptyView;
    }

    @Override
    public LoadResult2 get() {
        MainActivity mainActivity = (MainActivity) this.source;
        DocumentFile document = (DocumentFile) this.target;
        return DocumentUtils.loadDocument(mainActivity.getApplicationContext(), document);
    }

    @Override
    public void onRenamed(File oldFile, File newFile) {
        // The new path replaces the old one only if the old path was selected, so the selection
        // follows a renamed file; the preview handler runs in either case.
        HashSet<String> selectedPaths = (HashSet) this.source;
        PreviewHandler previewHandler = (PreviewHandler) this.target;
        String oldPath = oldFile.getAbsolutePath();
        if (selectedPaths.remove(oldPath)) {
            String newPath = newFile.getAbsolutePath();
            selectedPaths.add(newPath);
        }
        previewHandler.run();
    }

    @Override
    public void onResult(LoadResult2 loadResult) {
        ItemProvider[] encodingProviders = (ItemProvider[]) this.source;
        View searchView = (TextView) this.target;
        Object resultValue;
        FileListResult fileList;
        // A failed load or a null value is treated as an empty, unsuccessful file list, so the
        // providers are still reset.
        if (loadResult.isSuccess() && (resultValue = loadResult.value) != null) {
            fileList = (FileListResult) resultValue;
        } else {
            fileList = new FileListResult(Collections.EMPTY_LIST, false);
        }
        ArrayList selectableFiles = fileList.getFiles();
        encodingProviders[0].setItems(SettingsActivity.buildPathMap(selectableFiles), true);
        encodingProviders[0].setSelectedFolders(SettingsActivity.collectSelectedFolders(selectableFiles));
        // An empty filter string is passed after the items are replaced, and the view is hidden
        // only when at least one item exists.
        encodingProviders[0].setFilter("");
        if (encodingProviders[0].getItemCount() > 0) {
            searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPathSelected(String archiveName) {
        MainActivity mainActivity = (MainActivity) this.source;
        Uri uri = (Uri) this.target;
        mainActivity.archiveName = archiveName;
        mainActivity.warnMissingDirectory(true);
        // A missing password text becomes the empty string. The compression itself then runs on a
        // new thread with the result holder just created.
        String password = mainActivity.passwordInput.getText() != null ? mainActivity.passwordInput.getText().toString() : "";
        mainActivity.dialogHelper.showProgress("\u6b63\u5728\u538b\u7f29", null);
        mainActivity.dialogHelper.updateMessage("\u51c6\u5907\u6587\u4ef6\u5939...");
        CancellableOperation createResultHolder = mainActivity.createResultHolder();
        new Thread(new CompressSubmitTask(mainActivity, createResultHolder, uri, password, 0)).start();
    }

    @Override
    public int write(byte[] data) throws SevenZipException {
        ArchiveExtractCallback archiveExtractCallback = (ArchiveExtractCallback) this.source;
        String entryName = (String) this.target;
        ProgressListener progressListener = archiveExtractCallback.task;
        // Cancellation is checked before each chunk, so a cancelled task stops at the next write
        // with a SevenZipException.
        if (progressListener != null && progressListener.isCancelled()) {
            throw new SevenZipException("\u4efb\u52a1\u5df2\u53d6\u6d88");
        }
        try {
            ((BufferedOutputStream) archiveExtractCallback.currentOutput.delegate).write(data);
        } catch (IOException e) {
            // Write failures are rethrown with the entry name added, keeping the original
            // IOException as the cause.
            throw new SevenZipException(StringUtils2.concat("\u5199\u5165\u5931\u8d25: ", entryName), e);
        }
        // bytesDone is a shared running total across the writes to this callback. With total 1000
        // and 750 bytes done the reported progress is 75, and it is capped at 99 even when the
        // total is reached. No progress is reported when total is zero or negative.
        long bytesDone = archiveExtractCallback.bytesDone.addAndGet(data.length);
        if (progressListener != null) {
            long total = archiveExtractCallback.total;
            if (total > 0) {
                progressListener.onProgress((int) Math.min(99L, (bytesDone * 100) / total), entryName);
            }
        }
        // Returning the full length reports that every byte of the chunk was consumed.
        return data.length;
    }

    public ExtractCallbacks(Object source, Object target) {
        this.source = source;
        this.target = target;
    }
}
