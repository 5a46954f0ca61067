package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.util.HashSet;

/**
 * 文件选择对话框显示监听器。
 * <p>
 * 在对话框显示后设置确定按钮状态、样式化链接按钮、并绑定确认点击监听器。
 * </p>
 *
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    //==================== 字段 ====================

    /** 外层 Activity 引用 */
    public final MainActivity activity;

    /** 对话框实例引用 */
    public final GeneralDialog dialogHolder;

    /** 控件引用数组 */
    public final TextView[] textViews;

    /** 布尔状态数组 */
    public final boolean[] checkedStates;

    /** 延迟执行 Runnable 数组 */
    public final Runnable[] actions;

    /** 已选文件集合 */
    public final HashSet set;

    /** 是否为分卷模式 */
    public final boolean flag;

    //==================== 构造函数 ====================

    /**
     * 构造一个对话框显示监听器。
     *
     * @param context    外层 Activity
     * @param dialog     对话框实例
     * @param textViews  控件引用数组
     * @param checked    布尔状态数组
     * @param actions    延迟执行 Runnable 数组
     * @param set        已选文件集合
     * @param flag       是否为分卷模式
     */
    public DialogShowListener(MainActivity context, GeneralDialog dialog, TextView[] textViews, boolean[] checked, Runnable[] actions,
                       HashSet set, boolean flag) {
        this.activity         = context;
        this.dialogHolder     = dialog;
        this.textViews      = textViews;
        this.checkedStates   = checked;
        this.actions   = actions;
        this.set = set;
        this.flag = flag;
    }

    //=========================================================================
    // 显示回调
    //=========================================================================

    /**
     * 对话框显示回调。
     * <p>
     * 依次执行：设置确定按钮状态、样式化链接按钮、绑定点击监听器。
     * </p>
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        // 获取确定按钮并存入控件数组
        TextView positiveButton = this.dialogHolder.positiveButton;
        // textViews[0] is set only here, so it holds the positive button only after the dialog has
        // been shown.
        this.textViews[0] = positiveButton;

        // 按状态数组的首项设置确定按钮启用状态
        TextView overflowButton = this.textViews[0];
        // The button is enabled when checkedStates[0] is false, and disabled when it is true.
        boolean state = !this.checkedStates[0];
        MainActivity.setEnabledWithAlpha(overflowButton, state);

        // Shares the caller's actions array, so later changes to its entries are seen by this
        // task.
        DialogDismissTask helper = new DialogDismissTask(this.actions, this.dialogHolder, 0);
        // Afterwards, the positive button's click listener is replaced. ShareFilesClickListener
        // keeps a reference to set, not a copy, so changes to the selection after show count at
        // click time.
        activity.styleLinkButton(this.dialogHolder, this.checkedStates, helper);
        // 绑定确认点击监听器到确定按钮
        positiveButton.setOnClickListener(new ShareFilesClickListener(this.activity, this.set,
                this.flag, this.dialogHolder));

    }
}
