/*
 * Reacts to a file picked in a picker by offering an action menu for it. The listener holds views
 * and one-element arrays shared with the surrounding screen and bundles them into a
 * PreviewHandler. That handler, the first dialog and the selection set go to
 * ArchiveDialogClickListener, which acts on the chosen menu item.
 */
package unnamed;

import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

public final class FileActionListener implements FileSelectionListener {

    public final HashSet selectedItems;

    public final MainActivity activity;

    public final TextView firstView;

    /**
     * One-element holders; dialogs[0] is read only when a file is selected, so a dialog stored
     * after construction is still seen.
     */
    public final GeneralDialog[] dialogs;

    public final boolean option;

    public final TextView secondView;

    public final Runnable[] callbacks;

    public final TextView thirdView;

    public final FilePickerAdapter[] adapters;

    public final File[] files;

    public FileActionListener(MainActivity mainActivity, HashSet selectedItems, boolean option, GeneralDialog[] dialogs, Runnable[] callbacks, File[] files, TextView firstView, TextView secondView, TextView thirdView, FilePickerAdapter[] adapters) {
        this.activity = mainActivity;
        this.selectedItems = selectedItems;
        this.option = option;
        this.dialogs = dialogs;
        this.callbacks = callbacks;
        this.files = files;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.adapters = adapters;
    }

    @Override
    public final void onFileSelected(File file) {
        GeneralDialog generalDialog = this.dialogs[0];
        MainActivity mainActivity = this.activity;
        HashSet fileActionSelectedItems = this.selectedItems;
        PreviewHandler previewHandler = new PreviewHandler(this.firstView, this.secondView, this.thirdView, mainActivity, fileActionSelectedItems, this.adapters, this.files, this.callbacks);
        // Only existing regular files get the menu; directories and missing paths fall through to
        // the not-found toast.
        if (file.exists() && file.isFile()) {
            boolean isInstallPackage = ApkUtils.isInstallPackage(file.getName());
            // Install packages get an install entry first and lose the open entry, so the click
            // listener gets isInstallPackage to tell the two item orders apart.
            String[] actions = isInstallPackage ? new String[]{"安装安装包", "预览", "解压", "重命名"} : new String[]{"预览", "解压", "打开", "重命名"};
            DialogBuilder builder = new DialogBuilder(mainActivity);
            builder.title = file.getName();
            builder.setItems(actions, new ArchiveDialogClickListener(mainActivity, isInstallPackage, file, generalDialog, fileActionSelectedItems, this.option, previewHandler));
            builder.negativeText = "取消";
            builder.negativeListener = null;
            builder.show();
            return;
        }
        Toaster.show(0, mainActivity, "文件不存在");
    }
}
