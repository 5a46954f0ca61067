/*
 * Click handler whose which code picks a main menu action. Code 0 opens the password vault, first
 * through an unlock dialog when the master_password_enabled preference is on. Code 1 starts
 * SettingsActivity, 2 dismisses the activity's dialog, 3 shows the chooser dialog and any other
 * code shows the archive type dialog; the last two run only after a storage permission check
 * passes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int which;

    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int position) {
        this.which = position;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                if (activity.archiveReader.prefs.getBoolean("master_password_enabled", false)) {
                    // 显示密码访问对话框，要求用户输入主密码
                    ApiCallback passwordDialogActor =
                            activity.createPasswordInputDialog("请输入主密码");
                    TextInputEditText inputEditText = (TextInputEditText)
                            passwordDialogActor.second;
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    dialogBuilder.title = "密码箱已锁定";
                    dialogBuilder.message = "请输入主密码以解锁密码箱";
                    dialogBuilder.customView = (TextInputLayout) passwordDialogActor.first;
                    dialogBuilder.positiveText = "解锁";
                    dialogBuilder.positiveListener = null;
                    dialogBuilder.negativeText = "取消";
                    dialogBuilder.negativeListener = null;
                    GeneralDialog passwordDialog = dialogBuilder.build();
                    // 设置显示监听器，并显示对话框
                    passwordDialog.setOnShowListener(new DialogShowAction(activity, passwordDialog, inputEditText, 1));
                    passwordDialog.show();
                } else {
                    // 未启用主密码，直接显示密码库
                    activity.showPasswordVault();
                }

                return;


            case 1:
                activity.startActivity(new Intent(activity,
                        SettingsActivity.class));
                return;

            case 2:
                activity.dialog.dismiss();
                return;

            case 3:
                // Request code 2 is used for this path and 3 for the default path; a false result
                // ends the click with no dialog.
                if (!activity.checkStoragePermission(2)) {
                    return;
                }
                // The flag passed here is true, while the default path passes false.
                activity.warnMissingDirectory(true);
                activity.showChooserDialog();
                return;
                default:
            if (!activity.checkStoragePermission(3)) {
                return;
            }
            activity.warnMissingDirectory(false);
            activity.showArchiveTypeDialog();

        }

    }
}
