package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

/**
 * "选择分卷解压" from the local picker's archive menu: the picker's selection is dropped (the
 * volumes are looked up beside file instead) and file is opened as the first volume of a split
 * archive; the picker's buttons are brought up to date afterwards.
 */
public final class ExtractRunnable implements Runnable {
    public final MainActivity activity;
    public final File[] currentDir;
    public final EditText pathInput;
    public final TextView statusView;
    public final TextView labelView;
    public final TextView hintView;
    public final TextView extraView;
    public final FilePickerAdapter[] adapterRef;
    public final HashSet selectedPaths;
    public final String[] query;
    public final TextView footerView;
    public final File file;
    public final FileCheckRunnable selectionUpdater;
    public final int mode;

    public ExtractRunnable(MainActivity activity, File[] currentDir, EditText pathInput, TextView statusView,
                           TextView labelView, TextView hintView, TextView extraView, FilePickerAdapter[] adapterRef,
                           HashSet selectedPaths, String[] query, TextView footerView, File file,
                           FileCheckRunnable selectionUpdater, int mode) {
        this.activity = activity;
        this.currentDir = currentDir;
        this.pathInput = pathInput;
        this.statusView = statusView;
        this.labelView = labelView;
        this.hintView = hintView;
        this.extraView = extraView;
        this.adapterRef = adapterRef;
        this.selectedPaths = selectedPaths;
        this.query = query;
        this.footerView = footerView;
        this.file = file;
        this.selectionUpdater = selectionUpdater;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.selectedPaths != null) {
            this.selectedPaths.clear();
        }
        if (this.selectionUpdater != null) {
            this.selectionUpdater.run();
        }
        this.activity.openSplitArchive(this.file);
    }
}
