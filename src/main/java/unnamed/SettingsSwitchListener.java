/*
 * Handles check changes for three settings switches, picked by kind: automatic APK install, data
 * collection and the archive password cache. Each branch saves the new value to its store and
 * shows a toast. Enabling auto-install without the unknown-apps permission saves false, reverts
 * the switch and opens a grant dialog instead. The data-collection branch also passes the value to
 * the Tencent SDK, except on old emulators.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.widget.CompoundButton;

import com.tencent.tauth.Tencent;
import com.evbevan.mixia.ui.SettingsActivity;

import java.util.Locale;

/**
 * 设置页开关状态监听器：统一处理自动安装、埋点数据收集、压缩包密码记忆三个开关的状态变更。
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 selects auto-install, 1 data collection, and any other value the archive password cache.
     */
    public final int kind;
    public final SettingsActivity settings;

    public SettingsSwitchListener(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.settings = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                SettingsActivity s = this.settings;
                // Set while this code changes the switch itself, so the programmatic setChecked
                // below does not re-enter this branch.
                if (s.suppressSwitchListener) break;
                // Turning the switch off never needs permission; turning it on only proceeds when
                // unknown-app installs are allowed.
                if (!isChecked || ApkInstallUtils.canInstallUnknownApps(s)) {
                    s.folderPathStore.setAutoInstallApk(isChecked);
                    Toaster.show(0, s, isChecked ? "已开启自动查找安装包" : "已关闭自动查找安装包");
                    break;
                } else {
                    // 缺少安装权限：先把开关临时还原，再弹窗引导用户授权
                    s.folderPathStore.setAutoInstallApk(false);
                    if (s.autoInstallSwitch != null) {
                        // The flag wraps setChecked because that call fires this listener again
                        // with false.
                        s.suppressSwitchListener = true;
                        s.autoInstallSwitch.setChecked(false);
                        s.suppressSwitchListener = false;
                    }
                    // 记录用户已被引导去开启权限
                    s.awaitingInstallPermission = true;

                    DialogBuilder messageDialog = new DialogBuilder(s);
                    messageDialog.title = "需要安装权限";
                    messageDialog.message = "开启后会在解压完成后自动查找 APK/APKS/XAPK 并提示安装。请先授予“安装未知应用”权限。";
                    // Kind 0 is bound to the positive button and kind 1 to the negative one.
                    SettingsDialogClickListener grantListener = new SettingsDialogClickListener(s, 0);
                    messageDialog.positiveText = "去授权";
                    messageDialog.positiveListener = grantListener;
                    SettingsDialogClickListener cancelListener = new SettingsDialogClickListener(s, 1);
                    messageDialog.negativeText = "取消";
                    messageDialog.negativeListener = cancelListener;
                    messageDialog.show();
                }
                break;
            case 1:
                SettingsActivity settings = this.settings;
                // apply writes the preference asynchronously, so the toast does not wait for disk.
                settings.analyticsStore.prefs.edit().putBoolean("data_collection_enabled", isChecked).apply();
                // API 25 and below only; newer systems always go straight to the Tencent call.
                if (Build.VERSION.SDK_INT <= 25) {
                    // 旧系统上的模拟器跳过 QQ SDK 权限同步
                    String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase(Locale.US);
                    String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.US);
                    String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
                    String device = Build.DEVICE == null ? "" : Build.DEVICE.toLowerCase(Locale.US);
                    String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase(Locale.US);
                    String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
                    String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
                    boolean virtualDevice = fingerprint.contains("generic") || fingerprint.contains("vbox") || fingerprint.contains("emulator")
                            || model.contains("android sdk built for x86") || model.contains("emulator")
                            || manufacturer.contains("genymotion") || hardware.contains("goldfish") || hardware.contains("ranchu")
                            || product.contains("sdk") || product.contains("emulator")
                            || (brand.contains("generic") && device.contains("generic"));
                    if (!virtualDevice) {
                        // The x86 ABI check runs only when no build string already marked a
                        // virtual device.
                        for (String abi : Build.SUPPORTED_ABIS) {
                            if (abi != null && abi.toLowerCase(Locale.US).contains("x86")) {
                                virtualDevice = true;
                                break;
                            }
                        }
                    }
                    if (virtualDevice) {
                        Log.w("SettingsActivity", "Skip Tencent permission sync on legacy virtual device");
                        Toaster.show(0, settings, isChecked ? "已开启数据收集" : "已关闭数据收集");
                        break;
                    }
                }
                // Throwable is caught so an SDK failure is only logged and the toast below still
                // shows.
                try {
                    Tencent.setIsPermissionGranted(isChecked);
                } catch (Throwable th) {
                    Log.w("SettingsActivity", "设置QQ SDK权限状态失败", th);
                }
                Toaster.show(0, settings, isChecked ? "已开启数据收集" : "已关闭数据收集");
                break;
            default:
                SettingsActivity settings2 = this.settings;
                // Unlike the data-collection branch, this one only saves the flag and toasts.
                settings2.archivePasswordStore.prefs.edit().putBoolean("archive_password_cache_enabled", isChecked).apply();
                Toaster.show(0, settings2, isChecked ? "已开启压缩包密码记忆" : "已关闭压缩包密码记忆");
                break;
        }
    }
}
