/*
 * Wires a dialog's positive button when the dialog is shown. One class serves three modes: it
 * keeps loosely typed fields and casts them back in onShow. Mode 0 sets a rename click handler.
 * Mode 1 stores the button in a shared slot, dims it by a flag, styles a link button and sets a
 * click handler over a path set. Mode 2 takes similar steps for settings with a file array. Each
 * caller must pass values of the types its mode casts to, or onShow throws ClassCastException.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class DialogShowListener2 implements android.content.DialogInterface.OnShowListener {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final GeneralDialog holder;
    public final Object data;
    public final java.io.Serializable name;
    public final java.io.Serializable file;
    public final Object extra;

    public DialogShowListener2(com.evbevan.mixia.MainActivity mainActivity, GeneralDialog generalDialog, Object data, java.io.Serializable name, java.io.Serializable file, Object extra, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.holder = generalDialog;
        this.data = data;
        this.name = name;
        this.file = file;
        this.extra = extra;
    }

    /**
     * The settings constructor fixes mode 2 and reuses the generic fields as a text view slot, a
     * flag slot, a task slot and a file slot.
     */
    public DialogShowListener2(com.evbevan.mixia.ui.SettingsActivity settingsActivity, android.widget.TextView[] textViewArr, GeneralDialog generalDialog, boolean[] zArr, Runnable[] runnableArr, java.io.File[] fileArr) {
        this.mode = 2;
        this.activity = settingsActivity;
        this.data = textViewArr;
        this.holder = generalDialog;
        this.name = zArr;
        this.file = runnableArr;
        this.extra = fileArr;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(android.content.DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                com.evbevan.mixia.MainActivity mainActivity = (com.evbevan.mixia.MainActivity) this.activity;
                android.widget.EditText editText = (android.widget.EditText) this.data;
                String name = (String) this.name;
                java.io.File file = (java.io.File) this.file;
                RenameCallback renameCallback = (RenameCallback) this.extra;
                GeneralDialog generalDialog = this.holder;
                // In mode 0, data is the EditText, name the String, file the File and extra the
                // RenameCallback handed to the click handler.
                generalDialog.positiveButton.setOnClickListener(new SystemOpenClick(mainActivity, editText, name, generalDialog, file, renameCallback));
                return;
            case 1:
                com.evbevan.mixia.MainActivity mainActivity2 = (com.evbevan.mixia.MainActivity) this.activity;
                android.widget.TextView[] textViewArr = (android.widget.TextView[]) this.data;
                boolean[] zArr = (boolean[]) this.name;
                Runnable[] runnableArr = (Runnable[]) this.file;
                java.util.HashSet hashSet = (java.util.HashSet) this.extra;
                GeneralDialog generalDialog2 = this.holder;
                // Writing the button into element 0 hands it to other code that shares the array.
                textViewArr[0] = generalDialog2.positiveButton;
                android.widget.TextView textView = generalDialog2.positiveButton;
                // The button is enabled only while the flag in element 0 is false.
                MainActivity.setEnabledWithAlpha(textView, !zArr[0]);
                mainActivity2.styleLinkButton(generalDialog2, zArr, new DialogDismissTask(runnableArr, generalDialog2, 1));
                // Unlike mode 2, the click handler is set on the local button reference rather
                // than read back through the slot; both are the same button.
                textView.setOnClickListener(new ClickActionListener(mainActivity2, hashSet, generalDialog2, 1));
                return;
            default:
                com.evbevan.mixia.ui.SettingsActivity settingsActivity = (com.evbevan.mixia.ui.SettingsActivity) this.activity;
                android.widget.TextView[] textViewArr2 = (android.widget.TextView[]) this.data;
                boolean[] zArr4 = (boolean[]) this.name;
                Runnable[] runnableArr2 = (Runnable[]) this.file;
                java.io.File[] fileArr = (java.io.File[]) this.extra;
                GeneralDialog generalDialog3 = this.holder;
                // The mode 2 cast falls here, so any mode value other than 0 or 1 expects the
                // settings field types.
                textViewArr2[0] = generalDialog3.positiveButton;
                settingsActivity.styleActionButton(generalDialog3, zArr4, new DialogDismissTask(runnableArr2, generalDialog3, 7));
                // The handler is set through the slot just written, which holds the same positive
                // button.
                textViewArr2[0].setOnClickListener(new FileActionClickListener(settingsActivity, fileArr, generalDialog3, 1));
                return;
        }
    }
}
