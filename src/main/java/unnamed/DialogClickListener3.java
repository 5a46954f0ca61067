/*
 * One click listener that picks its behaviour from a type code fixed at construction and reads
 * four untyped slots (context, view, callback, data), casting each to whatever that case needs.
 * Type 0 starts background password checking, type 2 moves a browsed path up one level and
 * refreshes the preview, type 3 copies dialog input into the activity's password field, type 4
 * launches an open-target intent, and type 1 and the default show a sort dialog. Each constructor
 * must pair its type with slot objects of the matching classes, or onClick fails with
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

public final class DialogClickListener3 implements View.OnClickListener {
    public final int type;
    public final Object context;
    public final Object view;
    public final Object callback;
    public final Object data;

    /**
     * Builds the type 3 listener: the dialog goes in the data slot and the runnable in the
     * callback slot, which is where case 3 casts them from.
     */
    public DialogClickListener3(GeneralDialog generalDialog, TextInputEditText textInputEditText, MainActivity mainActivity, Runnable runnable) {
        this.type = 3;
        this.context = mainActivity;
        this.view = textInputEditText;
        this.data = generalDialog;
        this.callback = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        // Stays empty when case 3 finds no text, so the password field is then set to an empty
        // string rather than left unchanged.
        String inputText = "";
        Object obj = this.data;
        Object obj2 = this.callback;
        Object obj3 = this.view;
        Object obj4 = this.context;
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj4;
                TextInputEditText inputField = (TextInputEditText) obj3;
                TextView textView = (TextView) obj2;
                GeneralDialog generalDialog = (GeneralDialog) obj;
                String password = inputField.getText().toString();
                // Disabling the button before the thread starts means the button cannot fire
                // another click while this check is under way.
                textView.setEnabled(false);
                textView.setText("验证中");
                // The check runs on its own named thread so the click handler returns at once; the
                // runnable gets the activity, the typed password, the dialog, the button and mode
                // 4.
                new Thread(new ShowMessageRunnable(mainActivity, password, generalDialog, textView, 4), "MasterPasswordVerify").start();
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) obj4;
                // Slot 0 of the array is the option shown as current in the sort dialog; the array
                // itself goes to the ItemViewHolder with mode 0, while the default branch builds
                // the same thing with mode 1 for a SettingsActivity.
                SortOption[] archiveEntryArr = (SortOption[]) obj3;
                ApkInstallUtils.showSortDialog(mainActivity2, archiveEntryArr[0], new ItemViewHolder(mainActivity2, archiveEntryArr, (TextView) obj2, (Runnable) obj, 0));
                return;
            case 2:
                String[] strArr = (String[]) obj4;
                PreviewState previewState = (PreviewState) obj3;
                TextView textView2 = (EditText) obj2;
                PreviewHandler previewHandler = (PreviewHandler) obj;
                // An empty current path is left as it is and no refresh happens.
                if (strArr[0].isEmpty()) {
                    return;
                }
                String parentPath = MainActivity.parentPath(strArr[0]);
                // The parent path is written both to the shared array slot and to the preview
                // state, and the search text is cleared in the state and in the field before the
                // handler runs, so the refreshed listing uses the new path with no filter.
                strArr[0] = parentPath;
                previewState.currentPath = parentPath;
                previewState.searchText = "";
                textView2.setText("");
                previewHandler.run();
                return;
            case 3:
                MainActivity mainActivity3 = (MainActivity) obj4;
                TextInputEditText inputField2 = (TextInputEditText) obj3;
                GeneralDialog generalDialog2 = (GeneralDialog) obj;
                Runnable runnable = (Runnable) obj2;
                // Without this check a null Editable would throw on toString; with it the field
                // falls back to the empty default.
                if (inputField2.getText() != null) {
                    inputText = inputField2.getText().toString();
                }
                TextView textView3 = mainActivity3.passwordInput;
                if (textView3 != null) {
                    textView3.setText(inputText);
                }
                // The dialog is dismissed before the callback runs, so the callback never sees it
                // still showing.
                generalDialog2.dismiss();
                runnable.run();
                return;
            case 4:
                OpenTargetHelper openTargetHelper = (OpenTargetHelper) obj4;
                DragController dragController = (DragController) obj3;
                FolderEntry folderEntry = (FolderEntry) obj2;
                String path = (String) obj;
                // The drag controller is dismissed first, so it is gone whether the launch below
                // succeeds or fails.
                ApkInstallUtils.dismissSafely(dragController);
                Context context = openTargetHelper.activity;
                try {
                    Intent intent = new Intent(folderEntry.uri);
                    // NEW_TASK lets startActivity work from whatever Context the helper holds,
                    // including one that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For targets flagged this way the path is copied and the user is told to find
                    // it in the opened app, because the intent alone does not locate it.
                    if (folderEntry.needsClipboard) {
                        openTargetHelper.copyToClipboard(path);
                        Toaster.showMessage(0, context, "路径已复制，请在打开的应用中定位");
                    }
                    // URI grants are added before the intent is started, since they must be on the
                    // intent when it is delivered.
                    openTargetHelper.grantIntentUris(intent);
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Log.w("ProgressDialogManager", "Start open target failed. package=" + folderEntry.packageName + " path=" + path, e);
                    openTargetHelper.copyToClipboard(path);
                    Toaster.showMessage(0, context, "无法打开，路径已复制");
                    return;
                }
            default:
                // Handles type 5 and any other code not listed above.
                SettingsActivity settingsActivity = (SettingsActivity) obj4;
                SortOption[] archiveEntryArr2 = (SortOption[]) obj3;
                ApkInstallUtils.showSortDialog(settingsActivity, archiveEntryArr2[0], new ItemViewHolder(settingsActivity, archiveEntryArr2, (TextView) obj2, (Runnable) obj, 1));
                return;
        }
    }

    /**
     * Builds the type 2 listener: the path array goes in the context slot, the preview state in
     * view, the search field in callback and the handler in data.
     */
    public DialogClickListener3(MainActivity mainActivity, String[] strArr, PreviewState previewState, EditText editText, PreviewHandler previewHandler) {
        this.type = 2;
        this.context = strArr;
        this.view = previewState;
        this.callback = editText;
        this.data = previewHandler;
    }

    /**
     * General constructor; each slot's type must match what case type casts it to.
     */
    public DialogClickListener3(Object context, Object view, Object callback, Object data, int type) {
        this.type = type;
        this.context = context;
        this.view = view;
        this.callback = callback;
        this.data = data;
    }
}
