/*
 * Dialog button handler whose behaviour depends on kind, with the two Object fields cast back per
 * branch. Kind 0 maps the tapped list index to a split-archive type and starts extraction. Every
 * other kind treats the fields as a password input and a button: it checks the typed master
 * password and, on a match, clears the stored protection and refreshes the button.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.evbevan.mixia.MainActivity;

import java.util.List;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final int kind;

    public DialogActionListener2(MainActivity mainActivity, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.first = first;
        this.second = second;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Object secondValue = this.second;
        Object firstValue = this.first;
        switch (this.kind) {
            case 0:
                int[] splitTypes = (int[]) firstValue;
                List list = (List) secondValue;
                // Indexes outside the array, such as negative button codes, are ignored; for
                // example, which 1 with a two-entry array extracts using splitTypes[1].
                if (which >= 0 && which < splitTypes.length) {
                    mainActivity.extractSplitArchive(list, splitTypes[which]);
                    return;
                }
                return;
            default:
                TextInputEditText textInputEditText = (TextInputEditText) firstValue;
                MaterialButton materialButton = (MaterialButton) secondValue;
                String typedPassword = textInputEditText.getText().toString();
                PasswordVault passwordVault = mainActivity.archiveReader;
                if (!passwordVault.verifyMasterPassword(typedPassword)) {
                    Toaster.show(0, mainActivity, "密码错误");
                    return;
                } else {
                    // The hash, the salt and the enabled flag change in one edit, so the three
                    // stored values are written together.
                    passwordVault.prefs.edit().remove("master_password_hash").remove("master_password_salt").putBoolean("master_password_enabled", false).apply();
                    Toaster.show(0, mainActivity, "主密码保护已关闭");
                    mainActivity.updateMasterPasswordButton(materialButton);
                    return;
                }
        }
    }
}
