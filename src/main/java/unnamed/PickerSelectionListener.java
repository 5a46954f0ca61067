package unnamed;

import android.widget.EditText;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.HashSet;

/**
 * The state of the "extraction finished" folder browser that a click on a file needs: the
 * activity, the browser's root, its current folder, views and selection. The adapter keeps it,
 * and a click on a file opens the file's actions with it (ClickActionListener). A long click on a
 * file opens the same actions.
 */
public final class PickerSelectionListener implements FileSelectionListener {
    public final MainActivity activity;
    /** The browser's root folder (the extraction's output folder). */
    public final File file;
    public final GeneralDialog[] dialogs;
    /** Set in selection mode (选择分卷解压); updates of the selection labels wait for it. */
    public final boolean[] checked;
    public final FilePickerAdapter[] items;
    /** The select-all button. */
    public final TextView hintView;
    /** Updates the selection labels. */
    public final FileCheckRunnable fileCheck;
    /** The current folder (slot 0). */
    public final File[] files;
    /** The path field. */
    public final EditText input;
    /** The selected-count label. */
    public final TextView statusView;
    /** The up button. */
    public final TextView labelView;
    /** The select-current-folder button. */
    public final TextView extraView;
    public final HashSet selected;
    /** The search query (slot 0). */
    public final String[] paths;
    /** The empty-list text. */
    public final TextView countView;

    public PickerSelectionListener(MainActivity activity, File root, GeneralDialog[] dialogs, boolean[] checked,
            FilePickerAdapter[] items, TextView selectAllButton, FileCheckRunnable fileCheck, File[] currentDir,
            EditText pathInput, TextView selectedCount, TextView upButton, TextView selectCurrentButton,
            HashSet selected, String[] searchQuery, TextView emptyView) {
        this.activity = activity;
        this.file = root;
        this.dialogs = dialogs;
        this.checked = checked;
        this.items = items;
        this.hintView = selectAllButton;
        this.fileCheck = fileCheck;
        this.files = currentDir;
        this.input = pathInput;
        this.statusView = selectedCount;
        this.labelView = upButton;
        this.extraView = selectCurrentButton;
        this.selected = selected;
        this.paths = searchQuery;
        this.countView = emptyView;
    }

    /** A long click on a file: its actions (preview, extract, split extract, rename, open folder). */
    @Override
    public void onFileSelected(File target) {
        if (target == null || !target.isFile()) {
            return;
        }
        // The same menu as a click on the file (ClickActionListener)
        this.activity.showArchiveActions(target,
                new SelectionRefresher(this.activity, this.checked, this.items, this.hintView, this.fileCheck, 1),
                new ExtractRunnable(this.activity, this.files, this.input, this.statusView, this.labelView, this.hintView,
                        this.extraView, this.items, this.selected, this.paths, this.countView, this.file, this.fileCheck, 1));
    }
}
