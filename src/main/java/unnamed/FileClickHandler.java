/*
 * Click listener that hands its file to a callback held by the owning FileActionHolder, with mode
 * choosing which callback. Listeners are read from the owner on each click, not at construction,
 * so listeners set on the owner later still take effect.
 */
package unnamed;

import android.view.View;

import java.io.File;

public final class FileClickHandler implements View.OnClickListener {
    public final File file;
    public final FileActionHolder owner;
    public final int mode;

    public FileClickHandler(FileActionHolder owner, File file, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 uses only fileListener. Any other mode tries alternateFileListener first and
        // falls back to fileListener. If the chosen listeners are null, the click does nothing.
        switch (this.mode) {
            case 0: {
                FileSelectionCallback listener = owner.fileListener;
                if (listener != null) {
                    listener.onFileSelected(file);
                }
                return;
            }
            default: {
                // Prefer the alternate listener, fall back to the regular one
                FileSelectionCallback listener = owner.alternateFileListener;
                File file = this.file;

                if (listener != null) {
                    listener.onFileSelected(file);
                } else {
                    FileSelectionCallback fallbackListener = owner.fileListener;
                    if (fallbackListener != null) {
                        fallbackListener.onFileSelected(file);
                    }
                }
                return;
            }
        }
    }
}
