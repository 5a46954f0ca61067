/*
 * Three constructors fill the same untyped slots (activity and arg1 to arg4) with different types,
 * and onShow casts them back by kind. Each constructor must therefore stay in step with its branch
 * in onShow. For kinds 0, 1 and 2, onShow stores the dialog's positive button in buttonRef[0],
 * where other holders of that array can reach it. Kind 3 wires the positive button to savePassword
 * instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;
import com.google.android.material.textfield.TextInputEditText;
import java.io.File;

/**
 * Sets up a dialog's buttons once it shows. Kind 0: the settings' document-folder picker (the
 * positive button takes the current folder). Kind 3: the vault's add/edit password dialog (the
 * positive button checks and saves the entry). Kinds 1 and 2: the "extraction finished" browsers
 * (the positive button "extract selected" shows only with a selection, the negative button stops a
 * running search first).
 */
public final class PickerShowListener implements DialogInterface.OnShowListener {
    /**
     * Selects the onShow branch. The first two constructors fix 0 and 3, and any other value from
     * the third constructor takes the default browser branch.
     */
    public final int kind;
    public final Object activity;
    public final GeneralDialog dialog;
    public final TextView[] buttonRef;
    public final boolean[] loading;
    public final Runnable[] pending;
    /**
     * The meaning of these slots depends on kind. Kind 0 holds the folder and display-path arrays,
     * kind 3 the empty view, list and two text fields, and the browser kinds the list and the
     * adapter slot.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    /**
     * Used by kind 3 only: the key of the entry being edited, or null when a new entry is added.
     */
    public final String key;

    public PickerShowListener(SettingsActivity activity, TextView[] buttonRef, GeneralDialog dialog, boolean[] loading,
            Runnable[] updateButtons, DocumentFile[] currentFolder, String[] currentDisplayPath) {
        this.kind = 0;
        this.activity = activity;
        this.buttonRef = buttonRef;
        this.dialog = dialog;
        this.loading = loading;
        this.pending = updateButtons;
        this.arg1 = currentFolder;
        this.arg2 = currentDisplayPath;
        this.arg3 = null;
        this.arg4 = null;
        this.key = null;
    }

    public PickerShowListener(GeneralDialog dialog, LinearLayout emptyView, RecyclerView list, TextInputEditText nameEdit,
            TextInputEditText passwordEdit, MainActivity activity, String editKey) {
        this.kind = 3;
        this.activity = activity;
        this.dialog = dialog;
        this.buttonRef = null;
        this.loading = null;
        this.pending = null;
        this.arg1 = emptyView;
        this.arg2 = list;
        this.arg3 = nameEdit;
        this.arg4 = passwordEdit;
        this.key = editKey;
    }

    public PickerShowListener(MainActivity activity, TextView[] buttonRef, GeneralDialog dialog, boolean[] loading,
            Runnable[] pending, RecyclerView list, FilePickerAdapter[] adapterRef, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.buttonRef = buttonRef;
        this.dialog = dialog;
        this.loading = loading;
        this.pending = pending;
        this.arg1 = list;
        this.arg2 = adapterRef;
        this.arg3 = null;
        this.arg4 = null;
        this.key = null;
    }

    @Override
    public void onShow(DialogInterface ignored) {
        GeneralDialog dialog = this.dialog;
        TextView positive = dialog.positiveButton;
        switch (this.kind) {
            case 0: {
                SettingsActivity settings = (SettingsActivity) this.activity;
                DocumentFile[] folder = (DocumentFile[]) this.arg1;
                String[] displayPath = (String[]) this.arg2;
                // Stored before pending[0] runs below, so that updater can already reach the
                // button.
                this.buttonRef[0] = positive;
                // The dialog closes only when applySafFolder accepts the current folder and
                // display path. On false it stays open.
                settings.styleActionButton(dialog, this.loading, () -> {
                    if (settings.applySafFolder(folder[0], displayPath[0])) {
                        dialog.dismiss();
                    }
                });
                // The updater slot may be empty. When it is set, it runs once now that the button
                // is known.
                if (this.pending[0] != null) {
                    this.pending[0].run();
                }
                return;
            }
            case 3: {
                // savePassword dismisses the dialog itself, and only after a successful save.
                if (positive != null) {
                    positive.setOnClickListener(view -> savePassword());
                }
                return;
            }
            default: {
                MainActivity main = (MainActivity) this.activity;
                FilePickerAdapter[] adapterRef = (FilePickerAdapter[]) this.arg2;
                this.buttonRef[0] = positive;
                if (positive != null) {
                    // The button is disabled while loading[0] is set and hidden unless the
                    // selection holds a file.
                    MainActivity.setEnabledWithAlpha(positive, !this.loading[0]);
                    positive.setVisibility(hasSelectedFile(adapterRef[0]) ? View.VISIBLE : View.GONE);
                }
                // The negative button gets a DialogDismissTask built from the pending slot, the
                // dialog and this kind.
                main.styleLinkButton(dialog, this.loading, new DialogDismissTask(this.pending, dialog, this.kind));
                return;
            }
        }
    }

    /**
     * Returns true at the first selected entry that is either a String path naming an existing
     * file or any non-null, non-String object. Folders and missing paths are skipped. For example,
     * {"/a/dir", "/a/x.zip"} gives true only if /a/x.zip is a file on disk.
     */
    private static boolean hasSelectedFile(FilePickerAdapter adapter) {
        if (adapter == null) {
            return false;
        }
        for (Object path : adapter.selectedPaths) {
            if (path instanceof String && new File((String) path).isFile()) {
                return true;
            }
            // Non-String entries count as files without any disk check.
            if (!(path instanceof String) && path != null) {
                return true;
            }
        }
        return false;
    }

    /** Kind 3: checks the name and password, adds or updates the vault entry and shows the list again. */
    private void savePassword() {
        MainActivity main = (MainActivity) this.activity;
        TextInputEditText nameEdit = (TextInputEditText) this.arg3;
        TextInputEditText passwordEdit = (TextInputEditText) this.arg4;
        // The name is trimmed but the password is kept exactly as typed, so spaces in a password
        // count.
        String name = nameEdit.getText() != null ? nameEdit.getText().toString().trim() : "";
        String password = passwordEdit.getText() != null ? passwordEdit.getText().toString() : "";
        // An empty field gets an error shown on itself and stops the save. The name is checked
        // before the password.
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError("请输入名称");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError("请输入密码");
            return;
        }
        PasswordVault vault = main.archiveReader;
        // A null key means add. Otherwise the entry under key is updated with the new name and
        // password.
        boolean saved = this.key == null ? vault.addPassword(name, password) : vault.updatePassword(this.key, name, password);
        // On failure the dialog stays open with the typed values, so the save can be retried.
        if (!saved) {
            Toaster.show(0, main, this.key == null ? "添加失败，请重试" : "保存失败，请重试");
            return;
        }
        Toaster.show(0, main, this.key == null ? "已添加" : "已保存");
        // The activity's list adapter may be absent. When it is present, it reloads so the change
        // appears.
        if (main.fileAdapter != null) {
            main.fileAdapter.reloadItems();
        }
        // updateEmptyState gets the empty view and list that kind 3 holds in arg1 and arg2.
        main.updateEmptyState((LinearLayout) this.arg1, (RecyclerView) this.arg2, null);
        // The dialog is dismissed last, after the list has been refreshed.
        this.dialog.dismiss();
    }
}
