package unnamed;

import android.net.Uri;

import com.evbevan.mixia.MainActivity;

import java.io.File;

/**
 * Two uses. As a Runnable (after the free-space check): closes the picker dialog and extracts the
 * one chosen archive, a document (mode 0) or a local file whose split siblings are looked up
 * (mode 1). As a ProgressListener: maps the progress of entry index of count, written one after
 * another, onto the part of the progress bar from base to cap.
 */
public final class ExtractCallback implements Runnable, ProgressListener {
    public final MainActivity activity;
    public final GeneralDialog dialog;
    public final Uri fileUri;
    public final int mode;
    public final int index;
    public final int count;
    public final int base;
    public final int cap;
    public final String path;

    public ExtractCallback(MainActivity activity, GeneralDialog dialog, Uri fileUri, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.fileUri = fileUri;
        this.mode = mode;
        this.index = 0;
        this.count = 0;
        this.base = 0;
        this.cap = 100;
        this.path = null;
    }

    public ExtractCallback(MainActivity activity, int index, int count, int base, int cap, String path) {
        this.activity = activity;
        this.dialog = null;
        this.fileUri = null;
        this.mode = 2;
        this.index = index;
        this.count = Math.max(1, count);
        this.base = base;
        this.cap = cap;
        this.path = path;
    }

    @Override
    public final void run() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        if (this.fileUri == null) {
            return;
        }
        if (this.mode == 1 && "file".equalsIgnoreCase(this.fileUri.getScheme())) {
            this.activity.openSplitArchive(new File(this.fileUri.getPath()));
        } else {
            this.activity.openArchiveUri(this.fileUri);
        }
    }

    @Override
    public final void onProgress(int percent, String message) {
        int p = Math.max(0, Math.min(100, percent));
        int overall = this.base + (int) ((long) (this.cap - this.base) * (this.index * 100L + p) / (this.count * 100L));
        this.activity.dialogHelper.postStatus(overall, message != null && !message.isEmpty() ? message : this.path);
    }
}
