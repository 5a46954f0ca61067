package unnamed;

import android.net.Uri;

import java.io.File;

/**
 * Where a job writes its output. Either a local folder (directory), or a document tree the user
 * picked (uri): then directory is the local stage folder the job writes to first and the result is
 * copied into the tree afterwards under displayName. error is set, and directory null, when no
 * usable place was found; warning tells that another folder than the configured one was taken.
 * The same values also stand under the other names the screens read them by.
 */
public final class ExtractResult {
    public final Object directory;
    public final Object file;
    public final Object outputDir;
    public final Object dest;
    public final Object uri;
    public final Object targetUri;
    public final Object displayName;
    public final Object path;
    public final Object destinationName;
    public final Object warning;
    public final Object notice;
    public final Object note;
    public final Object error;
    public final Object message;

    public ExtractResult(File directory, Uri uri, String displayName, String warning, String error) {
        this.directory = directory;
        this.file = directory;
        this.outputDir = directory;
        this.dest = directory;
        this.uri = uri;
        this.targetUri = uri;
        this.displayName = displayName;
        this.path = displayName;
        this.destinationName = displayName;
        this.warning = warning;
        this.notice = warning;
        this.note = warning;
        this.error = error;
        this.message = error;
    }

    /** A place was found (no error). */
    public boolean isSuccess() {
        return error == null && (directory != null || uri != null);
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /** The output goes into a document tree: the local folder is only a stage. */
    public boolean hasExportTarget() {
        return uri != null;
    }

    public boolean isDocument() {
        return uri != null;
    }

    public boolean shouldCopy() {
        return uri != null && directory != null;
    }

    public boolean isStaged() {
        return uri != null && directory != null;
    }

    public boolean isTemporary() {
        return isStaged();
    }

    /** Work happens in two parts (extract to the stage, then copy into the tree). */
    public boolean isMultiPart() {
        return isStaged();
    }

    @Override
    public String toString() {
        return "ExtractResult{dir=" + directory + ", uri=" + uri + ", name=" + displayName
                + ", warning=" + warning + ", error=" + error + "}";
    }
}
