/*
 * Handles button and item clicks for the settings screen's dialogs, acting on the owning
 * SettingsActivity's fields and stores. Depending on action, it opens system permission screens,
 * enables auto-install of APKs, sends a request to delete this device's data on the server, clears
 * the remembered archive passwords, saves the file chooser choice, or clears a pending-permission
 * flag. Every case returns, so no case falls into the next.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.widget.SwitchCompat;

import com.evbevan.mixia.model.DeleteDataRequest;
import com.evbevan.mixia.ui.SettingsActivity;

/**
 * One class serves several dialogs. action picks the behaviour, and which is the clicked button or
 * list item index.
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsDialogClickListener(SettingsActivity settingsActivity, int action) {
        this.action = action;
        this.activity = settingsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String message;
        SettingsActivity settingsActivity;
        switch (this.action) {
            case 0:
                // From API 26, installing packages needs a per-app permission, so the user is sent
                // to this app's unknown-sources screen. Older versions have no such screen, so the
                // setting is switched on directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                        SettingsActivity settingsActivity2 = this.activity;
                        intent.setData(Uri.parse("package:" + settingsActivity2.getPackageName()));
                        settingsActivity2.startActivity(intent);
                        return;
                    } catch (Exception unused) {
                        // If the specific screen cannot be opened, the app details page is tried
                        // next. If that also fails, the awaiting flag is cleared so the activity
                        // does not keep waiting for a grant, and a toast is shown.
                        try {
                            Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            SettingsActivity settingsActivity3 = this.activity;
                            intent2.setData(Uri.parse("package:" + settingsActivity3.getPackageName()));
                            settingsActivity3.startActivity(intent2);
                            return;
                        } catch (Exception unused2) {
                            this.activity.awaitingInstallPermission = false;
                            Toaster.show(0, this.activity, "无法打开安装权限设置，请在系统设置中手动授权");
                            return;
                        }
                    }
                } else {
                    this.activity.folderPathStore.setAutoInstallApk(true);
                    SwitchCompat switchCompat = this.activity.autoInstallSwitch;
                    if (switchCompat != null) {
                        settingsActivity = this.activity;
                        // suppressSwitchListener is true only while setChecked runs, which marks
                        // the change as programmatic for any listener that checks the flag.
                        settingsActivity.suppressSwitchListener = true;
                        switchCompat.setChecked(true);
                        this.activity.suppressSwitchListener = false;
                    } else {
                        settingsActivity = this.activity;
                    }
                    message = "已开启自动查找安装包";
                    Toaster.show(0, settingsActivity, message);
                    return;
                }
            case 1:
                this.activity.awaitingInstallPermission = false;
                return;
            case 2:
                // The delete request carries the device id from ApiClient and is sent
                // asynchronously with enqueue. Its result goes to the handler through the
                // callback, not back to this method.
                ApiClient apiClient = ApiClient.getInstance(this.activity);
                MultiTypeHandler multiTypeHandler = new MultiTypeHandler(16, this.activity);
                String deviceId = apiClient.getDeviceId();
                apiClient.apiService.deleteData(new DeleteDataRequest(deviceId)).enqueue(new HistoryCallback(6, multiTypeHandler));
                return;
            case 3:
                PasswordVault passwordVault = this.activity.archivePasswordStore;
                // Entries are cleared under the vault's lock before the stored keys are removed;
                // the removal queues behind cache writes already waiting, so none of them brings
                // the cleared passwords back.
                synchronized (passwordVault.cacheLock) {
                    passwordVault.passwordCache.clear();
                }
                passwordVault.cacheSaveExecutor.execute(() ->
                passwordVault.prefs.edit().remove("archive_password_cache").remove("archive_password_cache_iv").remove("archive_password_cache_version").apply());
                Toaster.show(0, this.activity, "已清空压缩包密码记忆");
                return;
            case 4:
                // Item 0 saves (0, false), item 1 saves (0, true), and any other index saves (1,
                // true). The label is refreshed before the dialog is dismissed.
                if (which == 0) {
                    this.activity.saveChooserPrefs(0, false);
                } else if (which == 1) {
                    this.activity.saveChooserPrefs(0, true);
                } else {
                    this.activity.saveChooserPrefs(1, true);
                }
                this.activity.refreshChooserLabel();
                dialogInterface.dismiss();
                return;
            default:
                // The flag is set before launching, so it stays set whichever screen opens. The
                // fallback intent carries no package data.
                this.activity.awaitingDocumentTree = true;
                try {
                    Intent intent3 = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    SettingsActivity settingsActivity4 = this.activity;
                    intent3.setData(Uri.parse("package:" + settingsActivity4.getPackageName()));
                    settingsActivity4.startActivity(intent3);
                    return;
                } catch (Exception unused3) {
                    this.activity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                    return;
                }
        }
    }
}
