/*
 * Handles a picked entry in a folder browser whose state lives in one-element arrays shared with
 * the caller. When the result is a directory, it closes the host and pushes the current folder and
 * title onto the history list. It then makes the picked folder current, clears the hint and search
 * text, and runs the reload task. Results that are not directories are ignored. Every mode takes
 * the same steps.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;


public final class ConfirmListener implements DialogResultListener {
    public final int mode;
    public final ArchiveSession host;
    /**
     * The array fields are single slots, and element 0 is written in place so the code that built
     * this listener sees the new folder, title and hint.
     */
    public final FilePickerAdapter[] items;
    public final java.util.ArrayList history;
    public final DocumentFile[] types;
    public final String[] titles;
    public final String[] hints;
    public final android.widget.EditText input;
    public final Runnable[] callbacks;

    public ConfirmListener(ArchiveSession activity, FilePickerAdapter[] itemPicker, java.util.ArrayList historyStack, DocumentFile[] currentDirs, String[] currentDirNames, String[] hintPaths, android.widget.EditText searchInput, Runnable[] reloadTasks, int mode) {
        this.mode = mode;
        this.host = activity;
        this.items = itemPicker;
        this.history = historyStack;
        this.types = currentDirs;
        this.titles = currentDirNames;
        this.hints = hintPaths;
        this.input = searchInput;
        this.callbacks = reloadTasks;
    }

    @Override
    public final void onResult(ArchiveEntry2 result) {
        switch (this.mode) {
            case 0: {
                DocumentFile selectedFile = result.file;
                String selectedName = result.displayName;
                if (result.directory) {
                    this.host.close();
                    this.items[0].setShowRelativePath(false);
                    // The old folder is saved before being overwritten, so a back step can restore
                    // it from the history list.
                    this.history.add(new PathItem(this.types[0], this.titles[0]));
                    this.types[0] = selectedFile;
                    // A null, empty or whitespace-only display name falls back to a name taken
                    // from the DocumentFile, with the old title as its default.
                    this.titles[0] = (selectedName == null || selectedName.trim().isEmpty()) ? Preconditions.getDisplayName(selectedFile, this.titles[0]) : selectedName;
                    this.hints[0] = "";
                    this.input.setText("");
                    // Reload runs last, after every shared slot already holds the new folder.
                    this.callbacks[0].run();
                    return;
                }
                return;
            }
            default: {
                DocumentFile selectedFile = result.file;
                String selectedName = result.displayName;
                if (result.directory) {
                    this.host.close();
                    this.items[0].setShowRelativePath(false);
                    this.history.add(new PathItem(this.types[0], this.titles[0]));
                    this.types[0] = selectedFile;
                    this.titles[0] = (selectedName == null || selectedName.trim().isEmpty()) ? Preconditions.getDisplayName(selectedFile, this.titles[0]) : selectedName;
                    this.hints[0] = "";
                    this.input.setText("");
                    this.callbacks[0].run();
                    return;
                }
                return;
            }
        }
    }
}
