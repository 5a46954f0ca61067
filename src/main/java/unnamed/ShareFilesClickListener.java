/*
 * Turns the selected path set into file Uris when the confirm button is clicked, keeping only
 * paths that still exist as regular files. It then picks one of two routes: a multi-file
 * extraction checked through checkSpaceForFiles, or a single file whose size is queried and passed
 * to ensureFreeSpace. Both routes give MainActivity a DialogActionTask carrying the dialog and the
 * Uri list. A selection with no usable file only shows a short toast.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 解压文件选择确认点击监听器。
 * <p>
 * 根据是否为分卷模式，决定处理单个文件还是多个分卷文件。
 *
 */
public final class ShareFilesClickListener implements View.OnClickListener {

    //==================== 字段 ====================

    /** 外层 Activity 引用 */
    public final MainActivity activity;
    /** 已选文件路径集合 */
    public final HashSet paths;
    /** 是否为分卷模式 */
    public final boolean allowMulti;
    /** 当前对话框实例 */
    public final GeneralDialog dialog;

    //==================== 构造函数 ====================

    /**
     * 构造一个解压文件选择确认点击监听器。
     *
     * @param context    外层 Activity
     * @param paths      已选文件路径集合
     * @param allowMulti 是否为分卷模式
     * @param dialog     当前对话框实例
     */
    public ShareFilesClickListener(MainActivity context,
                            HashSet paths, boolean allowMulti, GeneralDialog dialog) {
        this.activity  = context;
        this.paths     = paths;
        this.allowMulti = allowMulti;
        this.dialog    = dialog;
    }

    //=========================================================================
    // 点击处理
    //=========================================================================

    /**
     * 处理确认点击事件。
     * <p>
     * 仅保留仍存在的普通文件：
     * <ul>
     *   <li>若无有效文件，提示至少选择一个文件</li>
     *   <li>非分卷模式且恰好一个文件时，按单个文件处理</li>
     *   <li>否则按分卷处理，不足 2 个文件时给出提示</li>
     * </ul>
     *
     * @param v 被点击的视图
     */
    @Override
    public final void onClick(View v) {
            ArrayList fileList = new ArrayList();

            Iterator iter = paths.iterator();
            while (iter.hasNext()) {
                String filePath = (String)iter.next();
                File file = new File(filePath);
                // Directories and vanished paths are skipped without notice. For example, three
                // selected paths with one deleted yield two Uris.
                if(file.exists() && file.isFile()) fileList.add(Uri.fromFile(file));
            }
            final boolean isEmpty = fileList.isEmpty();
            final int duration = 0;
            if (isEmpty) {
                Toaster.showToast(duration, activity, "请至少选择一个文件");
            } else {
                // Either the flag or more than one file selects the multi route. With the flag
                // false, two files still come here.
                if (allowMulti || fileList.size() > 1) {

                    // This is reached only with the flag set and exactly one file, since two or
                    // more files pass this check.
                    if (fileList.size() < 2) {
                        Toaster.showToast(duration, activity, "分卷解压至少需要选择2个分卷文件");
                    } else {
                        activity.checkSpaceForFiles(fileList, new DialogActionTask(0, dialog, activity, fileList));
                    }
                } else if (fileList.size() == 1) {

                    Uri file = (Uri) fileList.get(0);
                    final boolean needReverse = false;

                    // 构建任务闭包
                    DialogActionTask task = new DialogActionTask(1, dialog, activity, fileList);

                    // The single-file route calls warnMissingDirectory with false, then looks up
                    // the Uri's size. It passes that size, together with task mode 1, to
                    // ensureFreeSpace.
                    activity.warnMissingDirectory(needReverse);

                    long fileSize = activity.querySourceSize(file);

                    activity.ensureFreeSpace(task, fileSize);
                } else {
                    Toaster.showToast(duration, activity, "请选择单个文件");
                }
            }
    }
}
