/*
 * Handles the confirm click of a compress dialog by taking the archive name from the text field,
 * using the supplied default when the field is blank, and sanitizing it through MainActivity. The
 * name, dialog and path callback go into a BackgroundTask2. A progress dialog is then shown, and a
 * thread named CompressStorageCheck runs a ShowMessageRunnable over a snapshot of the activity's
 * selection and a fresh result holder.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

public final class CompressStorageCheckListener implements View.OnClickListener {
    public final EditText name;
    public final String fallbackName;
    public final GeneralDialog listener;
    public final MainActivity activity;
    public final PathCallback callback;

    public CompressStorageCheckListener(GeneralDialog generalDialog, PathCallback pathCallback, EditText editText, MainActivity mainActivity, String fallbackName) {
        this.activity = mainActivity;
        this.name = editText;
        this.fallbackName = fallbackName;
        this.listener = generalDialog;
        this.callback = pathCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A null Editable counts as empty, so a blank or whitespace-only field falls back to
        // fallbackName below.
        String archiveName = this.name.getText() == null ? "" : this.name.getText().toString().trim();
        if (archiveName.isEmpty()) {
            archiveName = this.fallbackName;
        }
        MainActivity mainActivity = this.activity;
        String sanitizedName = MainActivity.sanitizeArchiveName(archiveName);
        BackgroundTask2 backgroundTask2 = new BackgroundTask2(this.listener, this.callback, sanitizedName, 9);
        ArrayList selectedItems = mainActivity.selectedItems;
        mainActivity.warnMissingDirectory(true);
        // The copy keeps the worker thread's list apart from later changes to selectedItems, and a
        // null selection becomes an empty list.
        ArrayList selectionCopy = selectedItems == null ? new ArrayList() : new ArrayList(selectedItems);
        mainActivity.dialogHelper.showProgress("正在检查存储空间", null);
        mainActivity.dialogHelper.setMessage("正在统计待压缩内容...");
        CancellableOperation operation = mainActivity.createResultHolder();
        new Thread(new ShowMessageRunnable(mainActivity, operation, selectionCopy, backgroundTask2, 6), "CompressStorageCheck").start();
    }
}
