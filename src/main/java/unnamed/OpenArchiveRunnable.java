/*
 * Runnable that starts loading the first volume of an archive into the main screen's widgets by
 * passing its captured state to MainActivity.loadArchiveEntry. Several inputs are one-slot arrays
 * that are read only when run executes, so a value stored there after construction but before run
 * is the one used. run resets two of the ArchiveSession sinks and turns off relative paths in the
 * first FilePickerAdapter before the load starts.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class OpenArchiveRunnable implements Runnable {
    public final MainActivity activity;
    public final ArchiveSession progressSink;
    /**
     * tasks, volumes, passwords and names are each read only at index 0 in run, so each needs at
     * least one element or run throws ArrayIndexOutOfBoundsException.
     */
    public final FilePickerAdapter[] tasks;
    public final ArchiveSession finishSink;
    public final DocumentFile[] volumes;
    public final DocumentFile volumeOwner;
    public final GeneralDialog[] passwordStore;
    public final String[] passwords;
    /**
     * Only emptiness matters here: a non-empty list sends true to loadArchiveEntry.
     */
    public final ArrayList recentUris;
    public final String archivePath;
    public final EditText passwordInput;
    public final TextView statusLabel;
    public final TextView sizeLabel;
    public final TextView dateLabel;
    public final TextView countLabel;
    public final TextView hintLabel;
    public final EditText nameInput;
    public final RecyclerView fileList;
    public final View progressView;
    public final TextView errorLabel;
    public final HashSet selectedUris;
    public final String[] names;
    public final ArchiveSession callbackSink;
    /**
     * flags and labels reach loadArchiveEntry as the same array objects, so writes made there are
     * visible to every other holder of these arrays.
     */
    public final boolean[] flags;
    /** True in the split-volume picker; set by the constructor that takes it. */
    public boolean split;
    public final TextView[] labels;

    /**
     * Stores every argument as given; split stays false.
     */
    public OpenArchiveRunnable(MainActivity activity, ArchiveSession progressSink, FilePickerAdapter[] tasks, ArchiveSession finishSink, DocumentFile[] volumes, DocumentFile volumeOwner, GeneralDialog[] passwordStore, String[] passwords, ArrayList recentUris, String archivePath, EditText passwordInput, TextView statusLabel, TextView sizeLabel, TextView dateLabel, TextView countLabel, TextView hintLabel, EditText nameInput, RecyclerView fileList, View progressView, TextView errorLabel, HashSet selectedUris, String[] names, ArchiveSession callbackSink, boolean[] flags, TextView[] labels) {
        this.activity = activity;
        this.progressSink = progressSink;
        this.tasks = tasks;
        this.finishSink = finishSink;
        this.volumes = volumes;
        this.volumeOwner = volumeOwner;
        this.passwordStore = passwordStore;
        this.passwords = passwords;
        this.recentUris = recentUris;
        this.archivePath = archivePath;
        this.passwordInput = passwordInput;
        this.statusLabel = statusLabel;
        this.sizeLabel = sizeLabel;
        this.dateLabel = dateLabel;
        this.countLabel = countLabel;
        this.hintLabel = hintLabel;
        this.nameInput = nameInput;
        this.fileList = fileList;
        this.progressView = progressView;
        this.errorLabel = errorLabel;
        this.selectedUris = selectedUris;
        this.names = names;
        this.callbackSink = callbackSink;
        this.flags = flags;
        this.labels = labels;
    }

    /**
     * The document-tree picker's loader: split says whether the picker selects the volumes of a
     * split archive.
     */
    public OpenArchiveRunnable(MainActivity activity, ArchiveSession progressSink, FilePickerAdapter[] tasks, ArchiveSession finishSink, DocumentFile[] volumes, DocumentFile volumeOwner, GeneralDialog[] passwordStore, boolean split, String[] passwords, ArrayList recentUris, String archivePath, EditText passwordInput, TextView statusLabel, TextView sizeLabel, TextView dateLabel, TextView countLabel, TextView hintLabel, EditText nameInput, RecyclerView fileList, View progressView, TextView errorLabel, HashSet selectedUris, String[] names, ArchiveSession callbackSink, boolean[] flags, TextView[] labels) {
        // Delegation leaves split false until the next line sets it.
        this(activity, progressSink, tasks, finishSink, volumes, volumeOwner, passwordStore, passwords, recentUris, archivePath, passwordInput, statusLabel, sizeLabel, dateLabel, countLabel, hintLabel, nameInput, fileList, progressView, errorLabel, selectedUris, names, callbackSink, flags, labels);
        this.split = split;
    }


    @Override
    public final void run() {
        // progressSink and finishSink are reset here, while callbackSink is passed on to the load
        // unchanged.
        this.progressSink.reset();
        FilePickerAdapter[] fallbacks = this.tasks;
        // This same adapter, with relative paths now off, is the one passed to loadArchiveEntry
        // below.
        fallbacks[0].setShowRelativePath(false);
        this.finishSink.reset();
        DocumentFile[] documentFiles = this.volumes;
        DocumentFile firstVolume = documentFiles[0];
        Uri ownerUri;
        CopyRunnable continuation;
        // A continuation is only built when the first volume is the owner's own file.
        if (firstVolume != null && (ownerUri = this.volumeOwner.getUri()) != null && ownerUri.equals(firstVolume.getUri())) {
            continuation = new CopyRunnable(this.activity, 8, this.passwordStore);
        } else {
            continuation = null;
        }
        // The activity's root Uri is fetched at run time rather than stored, and a null first
        // volume is passed through unchanged along with the literal true and the continuation.
        this.activity.loadArchiveEntry(documentFiles[0], this.passwords[0], !this.recentUris.isEmpty(), this.volumeOwner, this.archivePath, this.activity.getRootUri(), this.passwordInput, this.statusLabel, this.sizeLabel, this.dateLabel, this.countLabel, this.hintLabel, this.nameInput, this.fileList, this.progressView, this.errorLabel, fallbacks[0], this.selectedUris, this.names[0], true, this.callbackSink, this.flags, this.labels, continuation);
    }
}
