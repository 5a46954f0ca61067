package unnamed;

import android.view.View;

import com.evbevan.mixia.model.UpdateInfo;
import com.evbevan.mixia.ui.SettingsActivity;

/**
 * Update check of the settings screen. The result is kept on the activity (updateInfo only when a
 * newer version exists) and shown on the version row; a manual check also shows the update dialog,
 * "already up to date" or the error.
 */
public final class UpdateCheckCallback implements UpdateCallback {
    public final SettingsActivity activity;
    public final boolean manual;

    public UpdateCheckCallback(SettingsActivity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onUpdateInfo(UpdateInfo info) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            boolean available = info != null && info.isHasUpdate();
            activity.updateAvailable = available;
            activity.updateInfo = available ? info : null;
            if (activity.updateBadge != null) {
                activity.updateBadge.setVisibility(available ? View.VISIBLE : View.GONE);
            }
            if (activity.versionArrow != null) {
                activity.versionArrow.setVisibility(available ? View.VISIBLE : View.GONE);
            }
            if (!manual) {
                return;
            }
            if (available) {
                new UpdateDialog(activity, info, new CacheSlot(21)).show();
            } else {
                Toaster.show(0, activity, "已是最新版本");
            }
        });
    }

    @Override
    public void onError(String status) {
        if (!manual) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                Toaster.show(0, activity, "检查更新失败: " + status);
            }
        });
    }
}
