/*
 * Handles clicks on the settings screen. Each instance is bound to one item id when created, and
 * onClick branches on that id to close the activity, show or check for updates, open confirmation
 * dialogs, show bundled documents, open feedback or sharing, or choose folders and the file
 * chooser. Confirm and list actions are handed to SettingsDialogClickListener with the action
 * codes 3, 2 and 4.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.evbevan.mixia.R;
import com.evbevan.mixia.share.ShareManager;
import com.evbevan.mixia.ui.FeedbackActivity;
import com.evbevan.mixia.ui.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Ids 0 to 9 select fixed actions; any other value opens the default file chooser dialog.
     */
    public final int itemId;

    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int itemId) {
        this.itemId = itemId;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both the id and the activity are read from fields fixed at construction, so one listener
        // always performs the same action.
        int action = this.itemId;
        SettingsActivity settingsActivity = this.activity;
        switch (action) {
            case 0:
                settingsActivity.finish();
                break;
            case 1:
                // If an update was already found, it is shown directly. Otherwise a toast is shown
                // and an update check starts, with a callback that gets the activity and true.
                if (settingsActivity.updateInfo != null) {
                    new UpdateDialog(settingsActivity, settingsActivity.updateInfo, new CacheSlot(21)).show();
                } else {
                    Toaster.show(0, settingsActivity, "正在检查更新...");
                    ApiClient.getInstance(settingsActivity).checkUpdate(new UpdateCheckCallback(settingsActivity, true));
                }
                break;
            case 2: {
                // Asks for confirmation before clearing remembered archive passwords; the message
                // says that passwords saved by hand in the password box are kept. Confirming runs
                // action 3, and the cancel button has no listener.
                DialogBuilder dialogBuilder = new DialogBuilder(settingsActivity);
                dialogBuilder.title = "清空压缩包密码记忆";
                dialogBuilder.message = "仅会清空自动记住的压缩包密码，不会影响密码箱中手动保存的密码。";
                SettingsDialogClickListener clickListener = new SettingsDialogClickListener(settingsActivity, 3);
                dialogBuilder.positiveText = "清空";
                dialogBuilder.positiveListener = clickListener;
                dialogBuilder.negativeText = "取消";
                dialogBuilder.negativeListener = null;
                dialogBuilder.show();
                break;
            }
            case 3:
                // Items 3 and 4 open a bundled raw text resource, titled with the matching string
                // resource.
                settingsActivity.showDocument(R.raw.privacy_policy, settingsActivity.getString(R.string.privacy_policy));
                break;
            case 4:
                settingsActivity.showDocument(R.raw.user_agreement, settingsActivity.getString(R.string.user_agreement));
                break;
            case 5: {
                // Confirmation before deleting data; confirming runs action 2.
                DialogBuilder dialogBuilder = new DialogBuilder(settingsActivity);
                dialogBuilder.title = settingsActivity.getString(R.string.delete_data_confirm_title);
                dialogBuilder.message = settingsActivity.getString(R.string.delete_data_confirm_message);
                SettingsDialogClickListener clickListener = new SettingsDialogClickListener(settingsActivity, 2);
                dialogBuilder.positiveText = settingsActivity.getString(R.string.btn_confirm);
                dialogBuilder.positiveListener = clickListener;
                dialogBuilder.negativeText = settingsActivity.getString(R.string.btn_cancel);
                dialogBuilder.negativeListener = null;
                dialogBuilder.show();
                break;
            }
            case 6: {
                settingsActivity.getClass();
                Intent intent = new Intent(settingsActivity, FeedbackActivity.class);
                // The activity's pendingFlag is passed as the show_history extra to the feedback
                // screen.
                intent.putExtra("show_history", settingsActivity.pendingFlag);
                settingsActivity.startActivity(intent);
                break;
            }
            case 7:
                settingsActivity.getClass();
                ShareManager.getInstance().showShareDialog(settingsActivity);
                break;
            case 8:
                // pickerMode 1 goes with loadOutputConfig(true), and pickerMode 2 with
                // loadOutputConfig(false).
                settingsActivity.pickerMode = 1;
                settingsActivity.showChooserTypeDialog("压缩文件保存位置", settingsActivity.folderPathStore.loadOutputConfig(true).valid);
                break;
            case 9:
                settingsActivity.pickerMode = 2;
                // Same as item 8, but for the extraction output folder; the dialog also receives
                // whether the saved config is valid.
                settingsActivity.showChooserTypeDialog("解压文件保存位置", settingsActivity.folderPathStore.loadOutputConfig(false).valid);
                break;
            default: {
                // The three rows are: ask every time, built-in picker, and system file manager.
                String[] stringArray = new String[]{"每次询问", "内置选择器", "系统文件管理器"};
                boolean remember = settingsActivity.getSharedPreferences("chooser_prefs", 0).getBoolean("remember_chooser", false);
                // Maps the saved preferences to the checked row. Without a remembered choice, row
                // 0 is checked; a remembered chooser_type of 1 checks row 2; any other saved type
                // checks row 1. For example, remember true with type 0 checks row 1.
                int checkedIndex = remember ? settingsActivity.getSharedPreferences("chooser_prefs", 0).getInt("chooser_type", 0) == 1 ? 2 : 1 : 0;
                DialogBuilder dialogBuilder = new DialogBuilder(settingsActivity);
                dialogBuilder.title = "默认文件选择器";
                SettingsDialogClickListener clickListener = new SettingsDialogClickListener(settingsActivity, 4);
                dialogBuilder.isSingleChoice = true;
                ListView listView = new ListView(settingsActivity);
                listView.setBackgroundColor(ColorUtils.getColor(settingsActivity, R.color.surface));
                listView.setDivider(new ColorDrawable(ColorUtils.getColor(settingsActivity, R.color.divider)));
                listView.setDividerHeight(1);
                // Mode 1 is single choice, so setItemChecked below marks exactly one row.
                listView.setChoiceMode(1);
                listView.setAdapter(new ChoiceListAdapter(dialogBuilder, settingsActivity, stringArray, 1));
                listView.setItemChecked(checkedIndex, true);
                dialogBuilder.contentView = listView;
                // Row selections go to action 4, and the list view is also kept on the builder for
                // that listener.
                dialogBuilder.listListener = clickListener;
                dialogBuilder.listView = listView;
                dialogBuilder.negativeText = "取消";
                dialogBuilder.negativeListener = null;
                dialogBuilder.show();
            }
        }
    }

}
