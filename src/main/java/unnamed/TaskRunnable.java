/*
 * Runs one of two deferred file-picker steps on the activity. Both modes pass a large set of
 * views, flag arrays and the focusRunnable slot through to follow-up tasks. Mode 0 reads the
 * search box and asks the activity for a search-scope dialog, pairing a PickerQueryTask with a
 * QueryResultTask built from the same query. Mode 1 resets the first picker adapter to the
 * external-storage root, refreshes control state, stores a SettingsTask in focusRunnable and
 * starts a browse run on the archive session. Each constructor fixes the mode, and run casts the
 * untyped fields back to what that constructor took.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 两种模式的延迟任务。
 * <p>
 * 模式 0：以输入框文本发起查询；模式 1：把文件选择器重置到基础目录，
 * 更新控件状态并启动后续任务。
 * </p>
 *
 */
public final class TaskRunnable implements Runnable {

    //==================== 字段 ====================

    /** 操作模式 */
    public final int mode;

    /** 外层 Activity 引用 */
    public final MainActivity activity;

    /** 模式 0 为文件选择器适配器数组，模式 1 为名称数组 */
    public final Object[] arguments;

    /** 模式 0 为列表，模式 1 为文件选择器适配器数组 */
    public final Object extra;

    /** 模式 0 为后台任务，模式 1 为文件数组 */
    public final Object taskOrFiles;

    /** 模式 0 为文档对象，模式 1 为文件检查回调 */
    public final Object infoOrCallback;

    /** 附加字符串参数 */
    public final String path;

    /** 控件引用 */
    public final ArchiveSession archiveSession;
    /**
     * The view references and arrays are only forwarded. Mode 0 hands them to QueryResultTask, and
     * mode 1 to updateControlsStateExtra, SettingsTask and BrowseCallback. Because they are
     * arrays, those receivers see each other's writes, as with focusRunnable[0] in mode 1.
     */
    public final boolean[] useApkIcon;
    public final View textRes2;
    public final TextView activityResId;
    public final RecyclerView recyclerView;
    public final EditText isNotUserActionCallback;
    public final EditText inputEdit;
    public final TextView activitySearch;
    public final TextView activityTitle;
    public final TextView filenameEdit;
    public final TextView statusText;
    public final TextView detailText;
    public final TextView[] list;
    public final Runnable[] focusRunnable;

    //==================== 构造函数 ====================

    /**
     * 模式 0 构造函数。
     */
    public TaskRunnable(MainActivity activity, EditText isNotUserActionCallback, ArchiveSession archiveSession,
                    FilePickerAdapter[] arguments, TextView activityResId, boolean[] useApkIcon,
                    View textRes2, RecyclerView recyclerView,
                    EditText inputEdit, TextView activitySearch, TextView activityTitle, TextView filenameEdit,
                    TextView statusText,
                    TextView detailText,
                    TextView[] list, Runnable[] focusRunnable, ArrayList extra, BackgroundTask2 taskOrFiles,
                    DocumentFile infoOrCallback, String path) {
        this.mode = 0;
        this.activity = activity;
        this.isNotUserActionCallback = isNotUserActionCallback;
        this.archiveSession = archiveSession;
        this.arguments = arguments;
        this.activityResId = activityResId;
        this.useApkIcon = useApkIcon;
        this.textRes2 = textRes2;
        this.recyclerView = recyclerView;
        this.inputEdit = inputEdit;
        this.activitySearch = activitySearch;
        this.activityTitle = activityTitle;
        this.filenameEdit = filenameEdit;
        this.statusText = statusText;
        this.detailText = detailText;
        this.list = list;
        this.focusRunnable = focusRunnable;
        this.extra = extra;
        this.taskOrFiles = taskOrFiles;
        this.infoOrCallback = infoOrCallback;
        this.path = path;
    }

    /**
     * 模式 1 构造函数。
     */
    public TaskRunnable(MainActivity activity, String[] arguments, String path, FilePickerAdapter[] extra,
                    boolean[] useApkIcon, View textRes2, TextView activityResId, RecyclerView recyclerView,
                    EditText isNotUserActionCallback, EditText inputEdit, TextView activitySearch,
                    TextView activityTitle, TextView filenameEdit, TextView statusText, TextView detailText,
                    TextView[] list, Runnable[] focusRunnable, ArchiveSession archiveSession, File[] taskOrFiles,
                    FileCheckRunnable infoOrCallback) {
        // path becomes the name written into names[0] and the archive name given to
        // FileActionTask.
        this.mode = 1;
        this.activity = activity;
        this.arguments = arguments;
        this.path = path;
        this.extra = extra;
        this.useApkIcon = useApkIcon;
        this.textRes2 = textRes2;
        this.activityResId = activityResId;
        this.recyclerView = recyclerView;
        this.isNotUserActionCallback = isNotUserActionCallback;
        this.inputEdit = inputEdit;
        this.activitySearch = activitySearch;
        this.activityTitle = activityTitle;
        this.filenameEdit = filenameEdit;
        this.statusText = statusText;
        this.detailText = detailText;
        this.list = list;
        this.focusRunnable = focusRunnable;
        this.archiveSession = archiveSession;
        this.taskOrFiles = taskOrFiles;
        this.infoOrCallback = infoOrCallback;
    }

    //==================== 运行实现 ====================

    @Override
    public final void run() {
        String s = "";
        switch (mode) {
            case 0: {
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) arguments;
                ArrayList items = (ArrayList) extra;
                BackgroundTask2 task = (BackgroundTask2) taskOrFiles;
                DocumentFile document = (DocumentFile) infoOrCallback;
                // The query comes from isNotUserActionCallback, not from inputEdit.
                // QueryResultTask receives both boxes, inputEdit first.
                EditText queryEdit = this.isNotUserActionCallback;
                // 输入框文本为空时使用空字符串
                String query = queryEdit.getText() != null ? StringUtils2.textOf(queryEdit) : s;
                // PickerQueryTask and QueryResultTask share the adapters array and activityResId,
                // so both act on the same picker state.
                PickerQueryTask queryTask = new PickerQueryTask(archiveSession, adapters, query, activityResId, 9);
                // The same query string goes to showSearchScopeDialog and into QueryResultTask, so both see
                // identical text even if the input box changes later.
                activity.showSearchScopeDialog(query, queryTask, new QueryResultTask(activity, archiveSession, adapters,
                        useApkIcon, textRes2, activityResId, recyclerView, inputEdit, queryEdit,
                        activitySearch, activityTitle, filenameEdit, statusText, detailText, list,
                        focusRunnable, items, task, document, path, query));
                return;
            }
            default: {
                String[] names = (String[]) arguments;
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) extra;
                File[] files = (File[]) taskOrFiles;
                FileCheckRunnable checker = (FileCheckRunnable) infoOrCallback;
                // This one directory is shared by the adapter reset, FileActionTask,
                // PickerRefreshTask and BrowseCallback, so all of them work on the same folder.
                File baseDir = MainActivity.externalStorageRoot();
                // The chained assignment writes path into names[0] and keeps it in name, so the
                // caller's names array sees the new name. A zero-length names array throws
                // ArrayIndexOutOfBoundsException.
                String name = names[0] = this.path;
                // Only the first adapter is reset. Its list is set to the immutable empty list and
                // its query to an empty string before it moves to baseDir with true.
                adapters[0].setAllFiles(Collections.EMPTY_LIST);
                adapters[0].setQuery("");
                adapters[0].setCurrentDir(baseDir, true);

                // Controls are updated with true before the follow-up task is stored and before
                // the session run starts.
                MainActivity.updateControlsStateExtra(true, useApkIcon, textRes2, activityResId, recyclerView,
                        isNotUserActionCallback, inputEdit, activitySearch, activityTitle, filenameEdit,
                        statusText, detailText, list);
                // focusRunnable[0] is replaced in place, so every holder of the same array now
                // sees this SettingsTask, built with mode 1, instead of the previous one.
                focusRunnable[0] = new SettingsTask(activity, archiveSession, useApkIcon, textRes2, activityResId,
                        recyclerView, isNotUserActionCallback, inputEdit, activitySearch, activityTitle,
                        filenameEdit, statusText, detailText, list, files, checker, adapters, focusRunnable, 1);
                // runTask receives three objects. The first is a FileActionTask in mode 2 on
                // baseDir and name, which calls processFile with IndexedAction(10). The second is
                // a PickerRefreshTask on the same adapters and directory, and the third is a
                // BrowseCallback carrying the files and checker.
                archiveSession.runTask(new FileActionTask(baseDir, name, 2),
                        new PickerRefreshTask(adapters, baseDir, activityResId, 2),
                        new BrowseCallback(activity, adapters, baseDir, useApkIcon, textRes2, activityResId,
                                recyclerView, isNotUserActionCallback, inputEdit, activitySearch, activityTitle,
                                filenameEdit, statusText, detailText, list, focusRunnable, files, checker));
                return;
            }
        }
    }
}
