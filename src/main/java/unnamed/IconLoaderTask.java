/*
 * Acts as both a file-pick callback and an icon-source preparer, and each method reads the same
 * seven untyped fields as different types. On a picked file it resets the archive session and
 * clears the first picker adapter's directory. It then publishes the file through a one-element
 * array shared with the caller, blanks the name slot and text field, and runs the stored callback.
 * To prepare an icon source it picks a readable file, falling back to one resolved from a preview
 * session. It extracts a named entry into a fresh cache directory and returns the file and the
 * directory together.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Fields are typed loosely because each interface method reads them differently. onFilePicked
 * treats them as one-element arrays used as shared mutable slots. prepareSource treats them as a source
 * file, a preview session, a state, a key and an entry name.
 */
public final class IconLoaderTask implements FileCallback, IconCallback {
    public final int mode;
    public final Object owner;
    public final Serializable sources;
    public final Object files;
    public final Object names;
    public final Object view;
    public final Serializable callbacks;

    /**
     * Callers must pass the types the invoked method casts to: for onFilePicked an ArchiveSession,
     * FilePickerAdapter[], File[], String[], EditText and Runnable[]; for prepareSource a
     * MainActivity, File, PreviewSession, PreviewState and two Strings. A mismatch surfaces as a
     * ClassCastException only when that method runs.
     */
    public IconLoaderTask(Object owner, Serializable sources, Object files, Object names, Object view, Serializable callbacks, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.sources = sources;
        this.files = files;
        this.names = names;
        this.view = view;
        this.callbacks = callbacks;
    }

    @Override
    public void onFilePicked(File file) {
        switch (this.mode) {
            case 0:
                ArchiveSession page = (ArchiveSession) this.owner;
                page.reset();
                ((FilePickerAdapter[]) this.sources)[0].setCurrentDir(null, false);
                File[] filesArr = (File[]) this.files;
                // The caller keeps a reference to this array, so writing slot 0 is how the picked
                // file reaches it before the callback in slot 0 runs.
                filesArr[0] = file;
                ((String[]) this.names)[0] = "";
                ((EditText) this.view).setText("");
                ((Runnable[]) this.callbacks)[0].run();
                break;
            default:
                ArchiveSession page2 = (ArchiveSession) this.owner;
                page2.reset();
                ((FilePickerAdapter[]) this.sources)[0].setCurrentDir(null, false);
                File[] filesArr2 = (File[]) this.files;
                filesArr2[0] = file;
                ((String[]) this.names)[0] = "";
                ((EditText) this.view).setText("");
                ((Runnable[]) this.callbacks)[0].run();
                break;
        }
    }

    @Override
    public IconSource prepareSource(Context context) throws IOException {
        try {
            File downloadDirPath;
            File sourceFile;
            File cacheDir;
            MainActivity main = (MainActivity) this.owner;
            File file = (File) this.sources;
            PreviewSession list = (PreviewSession) this.files;
            PreviewState state = (PreviewState) this.names;
            String key = (String) this.view;
            String entryName = (String) this.callbacks;
            // Throws NullPointerException here when no activity was supplied.
            main.getClass();
            File loaderFile = (file == null || !file.exists()) ? null : file;
            // Fall back to a file resolved from the preview session when no readable source was given
            if (loaderFile == null && list != null && (downloadDirPath = list.resolveFile(context, new CacheSlot(3))) != null && downloadDirPath.exists()) {
                // The preview state is written only on this fallback path, so it must be non-null
                // whenever the given file is missing and the session resolves one.
                state.file = downloadDirPath;
                state.session = list.getSource();
                if (list.getLabel() != null) {
                    state.title = list.getLabel();
                }
                loaderFile = downloadDirPath;
            }
            if (loaderFile == null || !loaderFile.exists()) {
                throw new Exception("Unable to read APK entry source");
            }
            File createCacheDir = ApkIconLoader.createCacheDir(context, "apk_icon_entry_");
            try {
                String cacheKey = key == null ? "" : key;
                String callingPackage = entryName;
                // A null key is passed on as an empty string, while the entry name is passed
                // unchanged.
                sourceFile = PrivateZipManager.extractEntry(context, loaderFile, cacheKey, callingPackage, createCacheDir, new CalendarItemStyle(16));
                cacheDir = createCacheDir;
                return new IconSource(sourceFile, 3, cacheDir);
            } catch (Exception cacheError) {
                // Removes the half-filled directory so a failed extraction leaves no files behind;
                // on success the directory travels with the returned IconSource instead.
                ApkIconLoader.deleteRecursively(createCacheDir);
                throw rethrowUnchecked(cacheError);
            }
        } catch (Throwable undeclared) {
            // Also receives the read-failure Exception and the inner rethrow, passing each on with
            // its original type even though only IOException is declared.
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
