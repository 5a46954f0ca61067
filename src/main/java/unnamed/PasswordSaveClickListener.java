/*
 * Handles clicks in two unrelated modes that share Object fields. Mode 0 checks a name and
 * password from a dialog and either adds an entry to the activity's password vault or updates one,
 * then refreshes the list and closes the dialog. Mode 1 toggles select-all on a multi-select file
 * adapter and refreshes the selection labels. Each constructor fixes the mode and what every field
 * holds, and onClick casts the fields back to match.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

public final class PasswordSaveClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object input;
    public final Object input2;
    public final Object text;
    public final View view;
    public final View list;
    public final Object owner;

    /**
     * A null editId makes a save add a new entry; any other value is passed to updatePassword as
     * the entry to change.
     */
    public PasswordSaveClickListener(GeneralDialog owner, LinearLayout emptyHint, RecyclerView recyclerView, TextInputEditText nameInput, TextInputEditText passwordInput, MainActivity mainActivity, String editId) {
        this.mode = 0;
        this.target = mainActivity;
        this.input = nameInput;
        this.input2 = passwordInput;
        this.text = editId;
        this.view = emptyHint;
        this.list = recyclerView;
        this.owner = owner;
    }

    public PasswordSaveClickListener(MainActivity mainActivity, boolean[] consumed, FilePickerAdapter[] adapterRef, File[] rootRef, TextView label, TextView sizeLabel, TextView dateLabel, HashSet selectedPaths) {
        this.mode = 1;
        this.target = consumed;
        this.input = adapterRef;
        this.input2 = rootRef;
        this.text = label;
        this.view = sizeLabel;
        this.list = dateLabel;
        this.owner = selectedPaths;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity ui = (MainActivity) this.target;
                TextInputEditText name = (TextInputEditText) this.input;
                TextInputEditText note = (TextInputEditText) this.input2;
                String editId = (String) this.text;
                LinearLayout emptyHint = (LinearLayout) this.view;
                RecyclerView list = (RecyclerView) this.list;
                GeneralDialog dialog = (GeneralDialog) this.owner;
                String password = "";
                // The name is trimmed but the password is not, so a password of only spaces is
                // accepted while a name of only spaces is rejected as empty.
                String title = name.getText() != null ? name.getText().toString().trim() : "";
                if (note.getText() != null) {
                    password = note.getText().toString();
                }
                if (title.isEmpty()) {
                    Toaster.show(0, ui, "请输入名称");
                    return;
                }
                if (password.isEmpty()) {
                    Toaster.show(0, ui, "请输入密码");
                    return;
                }
                boolean saved;
                // The add path runs under vaultLock, so the loaded check, the insert, the state
                // updates and the save form one step for any other code that locks the same
                // object.
                if (editId == null) {
                    PasswordVault manager = ui.archiveReader;
                    Object lock = manager.vaultLock;
                    synchronized (lock) {
                        // An unloaded vault refuses the add, and the refusal is reported the same
                        // way as a failed save.
                        if (!manager.isLoaded()) {
                            Log.w("PasswordManager", "Reject password add because vault is not loaded");
                            saved = false;
                        } else {
                            Account entry = new Account();
                            entry.name = title;
                            entry.password = password;
                            // Inserting at index 0 puts the new entry first in the list.
                            manager.passwords.add(0, entry);
                            manager.vaultState = 2;
                            manager.changeCount += 1L;
                            saved = manager.save();
                            if (!saved) {
                                // On a failed save the new entry is removed through
                                // List.remove(Object), so the list does not keep an unsaved entry.
                                manager.passwords.remove(entry);
                            }
                        }
                    }
                } else {
                    saved = ui.archiveReader.updatePassword(editId, title, password);
                }
                if (saved) {
                    Toaster.show(0, ui, editId == null ? "密码已添加" : "密码已更新");
                }
                // An unloaded vault and a failed write both show the same "vault cannot be read,
                // cannot save" toast, and the dialog stays open.
                if (!saved) {
                    Toaster.show(0, ui, "密码库暂时无法读取，不能保存");
                    return;
                }
                // Only after a successful save are the adapter items reloaded, the empty state
                // updated and the dialog dismissed.
                ui.fileAdapter.reloadItems();
                ui.updateEmptyState(emptyHint, list, null);
                dialog.dismiss();
                return;

            default:
                boolean[] consumed = (boolean[]) this.target;
                FilePickerAdapter[] adapterRef = (FilePickerAdapter[]) this.input;
                File[] rootRef = (File[]) this.input2;
                TextView label = (TextView) this.text;
                TextView sizeLabel = (TextView) this.view;
                TextView dateLabel = (TextView) this.list;
                HashSet selectedPaths = (HashSet) this.owner;
                // Acts only when the shared consumed flag is set and an adapter exists; with
                // multi-select off the click does nothing.
                if (consumed[0] && adapterRef[0] != null) {
                    if (adapterRef[0].multiSelect) {
                        if (adapterRef[0].isAllSelected()) adapterRef[0].clearSelection();
                        else                               adapterRef[0].selectAll();
                        MainActivity.updateSelectionLabels(rootRef[0], label, sizeLabel, dateLabel, adapterRef[0], selectedPaths);
                    }
                }
                return;
        }
    }
}
