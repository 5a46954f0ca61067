/*
 * Runs on the UI side for each archive job event, moving MainActivity's progress dialog, result
 * notices, file display and pending job list along with the job's life. A started job opens the
 * dialog and registers a cancel action that is itself another instance of this class with action
 * 2, so all steps of one job share the same ArchiveJob. A finished job is reported differently for
 * extraction (types 3 and 4) and for the other kinds, and both paths end with clearPaths.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.service.ArchiveService;

import java.io.File;
import java.util.ArrayList;

/**
 * Action 0 handles a finished task, 1 a started one, 2 a cancel, and any other value enqueues the
 * task.
 * Actions 15 and 28 (built without a task) update the progress dialog.
 */
public final class MainActivityTask implements Runnable {
    public final ArchiveJob task;
    public final MainActivity activity;
    public final int action;

    public MainActivityTask(MainActivity activity, ArchiveJob task, int action) {
        this.action = action;
        this.activity = activity;
        this.task = task;
    }

    public MainActivityTask(MainActivity activity, int action) {
        this(activity, null, action);
    }

    @Override
    public final void run() {
        ArchiveJob task;
        MainActivity activity;
        switch (this.action) {
            case 0:
                 activity = this.activity;
                 task = this.task;
                int kind;
                // Types 3 and 4 are the extraction jobs, matching the extracting flag in the start
                // case; every other type gets a success notice only.
                if ((kind = task.type) != 3 && kind != 4) {
                    // Only types 1 and 2 get a mode suffix, chosen by splitVolumes; other types
                    // get an empty one.
                    String modeSuffix = kind != 1 && kind != 2 ? "" : (task.splitVolumes ? "（私密模式）" : "（分享模式）");
                    OpenTargetHelper dialogHelper = activity.dialogHelper;
                    dialogHelper.handler.post(new ResultNoticeTask(dialogHelper, task.getTitle() + "成功" + modeSuffix, "文件已保存到指定目录", task.outputPath, task.resultUri));
                    activity.clearPaths();
                } else {
                    // The password is stored before lastPath is cleared, keyed by the activity's
                    // current fingerprint and lastArchiveName.
                    activity.storeArchivePassword(activity.fingerprint, activity.lastArchiveName);

                    activity.lastPath = null;
                    // 检查是否为系统目录模式
                    if (task.resultUri != null && !task.resultUri.trim().isEmpty()) {
                        // When tryExtractArchive returns false, a success notice naming the output
                        // path and result URI is posted instead.
                        boolean success = activity.tryExtractArchive(MainActivity.parseUriOrNull(task.resultUri),
                                MainActivity.parseUriOrNull(task.targetTreeUri), task.outputPath);

                        if (!success) {
                            OpenTargetHelper dialogHelper = activity.dialogHelper;
                            dialogHelper.handler.post(new ResultNoticeTask(dialogHelper, "解压成功", "文件已导出到指定目录", task.outputPath, task.resultUri));
                        }

                        // In that mode the auto_install_apk preference only produces a toast; the
                        // install step below is skipped because resultUri is set.
                        if (activity.storageHelper.prefs.getBoolean("auto_install_apk", false)) {
                            Toaster.showMessage(1, activity, "系统目录模式下不会自动安装安装包，请到目标目录手动安装");
                        }
                    } else {
                        // A null outputPath is passed on as a null File.
                        activity.showExtractedFiles(task.outputPath != null ? new File(task.outputPath) : null);
                    }
                    if (activity.storageHelper.prefs.getBoolean("auto_install_apk", false) && task.outputPath != null) {
                        // 仅在非系统目录模式下自动安装
                        if (task.resultUri == null || task.resultUri.trim().isEmpty()) {
                            ApkInstallUtils.startPackageInstallThread(activity, new File(task.outputPath));
                        }
                    }

                    activity.clearPaths();
                }

                return;
            case 1:
                activity = this.activity;
                task = this.task;
                // A dialog that is already showing is reused, so only its status text changes.
                if (!activity.dialogHelper.shown) {
                    activity.dialogHelper.showProgress("正在".concat(task.getTitle()), null);
                }

                OpenTargetHelper dialogHelper = activity.dialogHelper;
                MainActivityTask cancelTask = new MainActivityTask(activity, task, 2);
                // The cancel task is wrapped with code 19 and posted on the dialog helper's
                // handler rather than run here.
                dialogHelper.handler.post(new DelegatingRunnable(dialogHelper, 19, cancelTask));
                kind = task.type;
                boolean extracting
                        = (kind == 3 || kind == 4);
                if (!extracting) {
                    // Extraction jobs keep lastPath until they finish; the finish case clears it
                    // there.
                    activity.lastPath = null;
                }

                activity.dialogHelper.setStatusText(extracting ? "正在解压..." : "准备中...");
                return;
            case 2:
                activity = this.activity;
                task = this.task;
                activity.dialogHelper.handler.post(new DialogHelperAction(activity.dialogHelper, 1));
                ArchiveServiceConnector serviceClient = activity.activityHelper;
                if (serviceClient != null) {
                    String id = task.id;
                    if (id != null) {
                        // A bound service with an instance cancels the job directly; otherwise the
                        // job is taken out of the pending callbacks list, and a null id or missing
                        // client does nothing.
                        if (serviceClient.bound) {
                            ArchiveService service = serviceClient.service;
                            if (service != null) {
                                service.cancelTask(id);
                                return;
                            }
                        }
                        ArrayList pending = serviceClient.callbacks;
                        synchronized (pending) {
                            // The scan runs from the end under the list's lock, and only the last
                            // entry with a matching id is removed.
                            for (int index = pending.size() - 1; index >= 0; index--) {
                                ArchiveJob queued = (ArchiveJob) pending.get(index);
                                if (queued != null && id.equals(queued.id)) {
                                    pending.remove(index);
                                    break;
                                }
                            }
                            return;
                        }
                    }
                }

                return;
            case 15:
                // A job that extracts from a cached copy was submitted: the progress dialog
                // shows before the service reports.
                if (!this.activity.dialogHelper.shown) {
                    this.activity.dialogHelper.showProgress("正在解压", null);
                }
                this.activity.dialogHelper.setStatusText("准备中...");
                return;
            case 28:
                // The extracted files are being copied into the chosen document folder.
                this.activity.dialogHelper.setStatusText("正在导出到目标目录...");
                return;
                default:
                activity = this.activity;
                task = this.task;
                activity.enqueueTask(task);

        }
    }
}
