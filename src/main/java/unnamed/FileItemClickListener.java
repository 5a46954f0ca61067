/*
 * On a list tap, dismisses the dialog first. It then takes the ApkInfo at the tapped position and
 * starts installing its file, using the host's target as the Activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * 文件列表项点击监听器：关闭对话框并处理所选文件。
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {

    public final GeneralDialog dialog;
    public final CountedClickListener host;
    public final ArrayList items;

    public FileItemClickListener(GeneralDialog dialog, CountedClickListener host, ArrayList items) {
        this.dialog = dialog;
        this.host = host;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long l) {
        this.dialog.dismiss();
        // pos indexes items directly, so items must match the adapter's order. A non-ApkInfo entry
        // throws ClassCastException.
        ApkInfo item = (ApkInfo) items.get(pos);
        ApkInstallUtils.startInstall((Activity) this.host.target, item.file, null);
    }
}
