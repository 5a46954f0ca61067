/*
 * A Runnable whose run method picks one of four actions by step. Steps 0 and 1 dismiss the
 * session, reset the controls through MainActivity.updateControlsStateExtra, update okButton, run
 * a callback, show the empty state and clear pending[0]. Step 2 opens the scope dialog with a
 * ScopeSearchTask and a step-3 SettingsTask. Step 3 resets the file list to the external storage
 * root, marks the task busy, shows the loading state, stores a SettingsUpdateTask in pending[0]
 * and submits the load to the session. The fields view, extra, data, callback and tasks hold
 * different types for each constructor, and run casts them by step, so the step must match the
 * constructor used.
 */
package unnamed;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public final class SettingsTask implements Runnable {
    // Selects which of the four actions run() performs; the generic fields hold that action's arguments.
    public final int step;
    public final ArchiveSession dialog;
    public final boolean[] busy;
    public final View root;
    public final TextView statusView;
    public final RecyclerView list;
    public final EditText pathInput;
    public final EditText nameInput;
    public final TextView countView;
    public final TextView okButton;
    public final TextView cancelButton;
    public final KeyEvent.Callback view;
    public final Object extra;
    public final TextView[] views;
    public final Serializable data;
    public final Object callback;
    public final Object[] tasks;
    public final Runnable[] pending;

    /**
     * Sets step 3. It keeps the activity in view, the scope holder in extra, the path in data, the
     * holders in callback and the File array in tasks.
     */
    public SettingsTask(SettingsActivity settingsActivity, String[] strArr, String str, FileActionHolder[] fileActionHolderArr, boolean[] zArr, View view, TextView textView, RecyclerView recyclerView, EditText editText, EditText editText2, TextView textView2, TextView textView3, TextView textView4, TextView[] textViewArr, Runnable[] runnableArr, ArchiveSession actionController, File[] fileArr) {
        this.step = 3;
        this.view = settingsActivity;
        this.extra = strArr;
        this.data = str;
        this.callback = fileActionHolderArr;
        this.busy = zArr;
        this.root = view;
        this.statusView = textView;
        this.list = recyclerView;
        this.pathInput = editText;
        this.nameInput = editText2;
        this.countView = textView2;
        this.okButton = textView3;
        this.cancelButton = textView4;
        this.views = textViewArr;
        this.pending = runnableArr;
        this.dialog = actionController;
        this.tasks = fileArr;
    }

    /**
     * For steps 0 and 1: step 0 expects an ArrayList in obj and a BackgroundTask2 in runnable, and
     * step 1 expects a File array and a FileCheckRunnable.
     */
    public SettingsTask(MainActivity mainActivity, ArchiveSession actionController, boolean[] zArr, View view, TextView textView, RecyclerView recyclerView, EditText editText, EditText editText2, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView[] textViewArr, Object obj, Runnable runnable, ArchiveItem[] archiveItemArr, Runnable[] runnableArr, int i) {
        this.step = i;
        this.dialog = actionController;
        this.busy = zArr;
        this.root = view;
        this.statusView = textView;
        this.list = recyclerView;
        this.pathInput = editText;
        this.nameInput = editText2;
        this.countView = textView2;
        this.okButton = textView3;
        this.cancelButton = textView4;
        this.view = textView5;
        this.extra = textView6;
        this.views = textViewArr;
        this.data = (Serializable) obj;
        this.callback = runnable;
        this.tasks = archiveItemArr;
        this.pending = runnableArr;
    }

    /**
     * Sets step 2. It keeps the activity in extra, the holders in data, the scope holder in
     * callback and the File array in tasks.
     */
    public SettingsTask(SettingsActivity settingsActivity, EditText editText, ArchiveSession actionController, FileActionHolder[] fileActionHolderArr, String[] strArr, File[] fileArr, EditText editText2, TextView textView, TextView textView2, TextView textView3, boolean[] zArr, View view, RecyclerView recyclerView, TextView textView4, TextView textView5, TextView[] textViewArr, Runnable[] runnableArr) {
        this.step = 2;
        this.extra = settingsActivity;
        this.pathInput = editText;
        this.dialog = actionController;
        this.data = fileActionHolderArr;
        this.callback = strArr;
        this.tasks = fileArr;
        this.nameInput = editText2;
        this.statusView = textView;
        this.countView = textView2;
        this.okButton = textView3;
        this.busy = zArr;
        this.root = view;
        this.list = recyclerView;
        this.cancelButton = textView4;
        this.view = textView5;
        this.views = textViewArr;
        this.pending = runnableArr;
    }

    @Override
    public final void run() {
        int i = this.step;
        final Runnable[] taskRef = this.pending;
        ArchiveSession dialog2 = this.dialog;
        // Stays empty when the path input has no text, so step 2 passes an empty scope.
        String scope = "";
        final Object[] fileActionHolderArr = this.tasks;
        Object file = this.callback;
        Serializable dataArg = this.data;
        Object extraArg = this.extra;
        KeyEvent.Callback view = this.view;
        switch (i) {
            case 0:
                TextView applyBtn = (TextView) view;
                TextView cancelBtn = (TextView) extraArg;
                ArrayList list = (ArrayList) dataArg;
                BackgroundTask2 callback = (BackgroundTask2) file;
                FilePickerAdapter[] task = (FilePickerAdapter[]) fileActionHolderArr;
                dialog2.dismiss();
                MainActivity.updateControlsStateExtra(false, this.busy, this.root, this.statusView, this.list, this.pathInput, this.nameInput, this.countView, this.okButton, this.cancelButton, applyBtn, cancelBtn, this.views);
                // okButton is enabled only when the list is not empty; otherwise it is drawn at
                // 0.4 alpha.
                this.okButton.setEnabled(!list.isEmpty());
                this.okButton.setAlpha(!list.isEmpty() ? 1.0f : 0.4f);
                callback.run();
                MainActivity.showSearchEmptyState(this.statusView, task[0].getItemCount());
                // Drops the task that step 3 stored in the shared pending slot.
                taskRef[0] = null;
                return;
            case 1:
                TextView applyBtn2 = (TextView) view;
                TextView cancelBtn2 = (TextView) extraArg;
                File[] targetRoot = (File[]) dataArg;
                FileCheckRunnable runTask = (FileCheckRunnable) file;
                FilePickerAdapter[] task2 = (FilePickerAdapter[]) fileActionHolderArr;
                dialog2.dismiss();
                MainActivity.updateControlsStateExtra(false, this.busy, this.root, this.statusView, this.list, this.pathInput, this.nameInput, this.countView, this.okButton, this.cancelButton, applyBtn2, cancelBtn2, this.views);
                // okButton is enabled only when resolveStorageParent finds a parent for
                // targetRoot[0].
                MainActivity.setEnabledWithAlpha(this.okButton, MainActivity.resolveStorageParent(targetRoot[0]) != null);
                runTask.run();
                MainActivity.showSearchEmptyState(this.statusView, task2[0].getItemCount());
                taskRef[0] = null;
                return;
            case 2:
                SettingsActivity activity = (SettingsActivity) extraArg;
                FileActionHolder[] task3 = (FileActionHolder[]) dataArg;
                String[] currentScopeHolder = (String[]) file;
                File[] targetRoot2 = (File[]) fileActionHolderArr;
                TextView applyBtn3 = (TextView) view;
                EditText pathInput = this.pathInput;
                // The null check keeps scope as the empty string when the input has no text.
                if (pathInput.getText() != null) {
                    scope = StringUtils2.textOf(pathInput);
                }
                // Both tasks get the current scope and the shared holders; the step-3 task takes
                // the scope as the path it will load.
                activity.showSearchScopeDialog(scope,
                        new ScopeSearchTask(activity, this.dialog, task3, currentScopeHolder, scope, targetRoot2, this.nameInput, this.statusView, this.countView, this.okButton),
                        new SettingsTask(activity, currentScopeHolder, scope, task3, this.busy, this.root, this.okButton, this.list, this.nameInput, pathInput, this.cancelButton, this.countView, applyBtn3, this.views, this.pending, this.dialog, targetRoot2));
                return;
            default:
                SettingsActivity activity2 = (SettingsActivity) view;
                String[] currentScopeHolder2 = (String[]) extraArg;
                String path = (String) dataArg;
                FileActionHolder[] task4 = (FileActionHolder[]) file;
                File[] targetRoot3 = (File[]) fileActionHolderArr;
                // The load in this step starts from the absolute external storage directory.
                File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
                // Writes the path into the shared scope holder first, so other holders of the
                // array see the new scope before the load starts.
                currentScopeHolder2[0] = path;
                // Clears the items and the query before opening the root, so nothing from the
                // earlier listing is left.
                task4[0].setItems(Collections.EMPTY_LIST);
                task4[0].setQuery("");
                task4[0].openDirectory(root, true);
                // The busy flag and loading state are set before the work is submitted, so the
                // controls are locked while it runs.
                this.busy[0] = true;
                TextView activeSearchView = this.views[0];
                SettingsActivity.setLoadingState(true, this.root, this.statusView, this.list, this.pathInput, this.nameInput, this.countView, this.okButton, this.cancelButton, activeSearchView);
                SettingsUpdateTask updateTask = new SettingsUpdateTask(activity2, this.dialog, this.busy, this.root, this.statusView, this.list, this.pathInput, this.nameInput, this.countView, this.okButton, this.cancelButton, this.views, targetRoot3, task4, this.pending);
                // Publishes the update task in the shared slot; steps 0 and 1 set that slot back
                // to null.
                this.pending[0] = updateTask;
                // Passes three parts to the session: a FileActionTask for the root and path, a
                // SafFileLoader that fills the holder, and a ScopeLoadFinishTask.
                this.dialog.submit(new FileActionTask(root, path, 3), new SafFileLoader(task4, root, this.statusView), new ScopeLoadFinishTask(activity2, task4, root, this.busy, this.root, this.statusView, this.list, this.pathInput, this.nameInput, this.countView, this.okButton, this.cancelButton, this.views, this.pending));
                return;
        }
    }
}
