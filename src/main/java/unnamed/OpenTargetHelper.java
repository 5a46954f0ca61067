/*
 * Backs one Activity with a progress dialog, success and failure dialogs, and a bottom-sheet
 * picker of apps that can open or receive a produced file or folder. The progress methods can be
 * called from any thread: off the main thread they re-post themselves to mainHandler, so their
 * view work runs on the main thread in post order. The picker sheet is shown first, and then a
 * FolderLoader is handed to the single EXECUTOR thread. The add* methods merge FolderEntry
 * candidates into a LinkedHashMap, keeping one entry per package by recommend score. Installed-app
 * scans are cached statically for five minutes under APP_CACHE_LOCK, and labels and icons are
 * cached in LABEL_ICON_CACHE.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.evbevan.mixia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OpenTargetHelper {
    /**
     * Static list of installed known file-manager apps, shared by all helper instances. It is read
     * and replaced only inside APP_CACHE_LOCK, and it is reloaded together with
     * cachedKnownAppsTime once LAUNCHER_APP_CACHE_MS have passed.
     */
    public static ArrayList<KnownAppEntry> cachedKnownApps;
    /**
     * elapsedRealtime in milliseconds when cachedKnownApps was last built. A value five or more
     * minutes older than the current time forces a rescan.
     */
    public static long cachedKnownAppsTime;
    /**
     * Launcher activities judged file-manager-like or cloud-like. They are cached the same way and
     * under the same lock as cachedKnownApps.
     */
    public static ArrayList<LauncherAppEntry> cachedLauncherApps;
    public static long cachedLauncherAppsTime;
    /**
     * Only one worker thread exists, so picker loads queued by showOpenTargetPicker run one at a
     * time in submit order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory2(2));
    /**
     * Holds one LabelIcon per "package:<name>" or "activity:<pkg>/<class>" key and is shared
     * across threads. This class only adds entries, so a stored label or icon is reused for as
     * long as the map lives.
     */
    public static final ConcurrentHashMap<String, LabelIcon> LABEL_ICON_CACHE = new ConcurrentHashMap<>();
    /**
     * Guards both app caches and their timestamps. A second thread asking during a rescan waits,
     * and then finds the fresh list instead of scanning again.
     */
    public static final Object APP_CACHE_LOCK = new Object();

    /**
     * 5 × 60 × 1000 = 300000 ms is the lifetime of both app caches.
     */
    private static final long LAUNCHER_APP_CACHE_MS = 5 * 60 * 1000L;

    /**
     * Transfer mode of targets that are launched as file managers. buildCandidate turns it into
     * the "FILE_MANAGER" id prefix.
     */
    private static final int ENTRY_FILE_MANAGER = 1;
    /**
     * Transfer mode of cloud or document upload targets, which buildCandidate turns into the
     * "CLOUD" prefix. Any mode other than these two makes buildCandidate throw.
     */
    private static final int ENTRY_CLOUD = 2;

    /**
     * Dialog that reset closes. showProgress also dismisses whatever it holds before building a
     * fresh progress dialog.
     */
    public Dialog progressDialog;
    public Dialog pickerDialog;
    /**
     * Delayed task that reset removes from mainHandler before closing dialogs, so it cannot fire
     * on a torn-down helper.
     */
    public ResultDialogTask pendingTimeout;
    public TextView titleText;
    public TextView summaryText;
    public TextView detailText;
    public TextView statusText;
    public ProgressBar loadingBar;
    public ProgressBar secondaryBar;
    public MaterialButton cancelButton;
    public ImageView iconView;
    public TextView hintText;
    public TextView pathText;
    public TextView footerText;
    public LinearLayout containerLayout;
    public MaterialButton secondaryButton;
    public Runnable pendingRunnable;
    /**
     * True between a progress dialog being shown and hideProgress or reset.
     */
    public boolean shown = false;
    /**
     * Holds -1 until setProgress runs, and afterwards the last clamped percent. showProgress and
     * reset put it back to -1.
     */
    public int selectedIndex = -1;
    public String pendingPath = null;
    public boolean waiting = false;
    public final Activity activity;
    public final Handler mainHandler;
    /** The same main-thread handler under the name other classes use. */
    public final Handler handler;
    public MaterialButton actionButton;
    /** The progress dialog built by showProgress; progressDialog may later hold a result dialog. */
    public Dialog loadingDialog;

    /**
     * mainHandler is bound to the main looper whatever thread runs the constructor, so the helper
     * can be created anywhere and still post UI work to the main thread.
     */
    public OpenTargetHelper(Activity activity) {
        this.activity = activity;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = this.mainHandler;
    }

    /** Runs the action now on the main thread, or posts it there from any other thread. */
    private boolean postIfOffMain(Runnable action) {
        // Returns false on the main thread, so the caller carries on inline. On any other thread
        // it posts the action, which re-enters the same method on the main thread where this check
        // passes; it then returns true so the caller stops.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        mainHandler.post(action);
        return true;
    }

    /**
     * Shows the progress dialog with the given title, or retitles the one already showing. A
     * non-null onCancel shows the cancel button, which runs it once.
     */
    public final void showProgress(final String title, final Runnable onCancel) {
        if (postIfOffMain(new Runnable() {
            @Override
            public void run() {
                showProgress(title, onCancel);
            }
        })) {
            return;
        }
        // When ApkInstallUtils.isActivityAlive reports false the call is dropped before any field
        // changes, since a dialog needs a live window.
        if (!ApkInstallUtils.isActivityAlive(activity)) {
            return;
        }
        // A dialog is built only when loadingDialog is missing, is no longer the dialog in
        // progressDialog, or is not showing. Otherwise the existing dialog is kept and only its
        // texts below are refreshed, which is how a second call retitles an open dialog.
        if (loadingDialog == null || loadingDialog != progressDialog || !loadingDialog.isShowing()) {
            ApkInstallUtils.dismissSafely(progressDialog);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The views bound here stay in fields until the next rebuild, and setMessage and
            // setProgress write to them.
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
            dialog.setContentView(view);
            titleText = view.findViewById(R.id.tv_progress_title);
            statusText = view.findViewById(R.id.tv_progress_message);
            loadingBar = view.findViewById(R.id.pb_progress);
            secondaryBar = view.findViewById(R.id.pb_progress_determinate);
            hintText = view.findViewById(R.id.tv_progress_percent);
            cancelButton = view.findViewById(R.id.btn_progress_cancel);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setWindowAnimations(R.style.DialogAnimation);
            }
            // Both fields point at the new dialog before show, so hideProgress can later match
            // them. If show throws, both are cleared and the method returns before touching the
            // views.
            loadingDialog = dialog;
            progressDialog = dialog;
            try {
                dialog.show();
            } catch (Exception e) {
                Log.w("ProgressDialogManager", "Show progress dialog failed", e);
                loadingDialog = null;
                progressDialog = null;
                return;
            }
        }
        // Every call, reused dialog or new, starts from the indeterminate state: the spinner is
        // visible, the determinate bar is reset to 0 and hidden, the percent text is hidden and
        // the pending flags are cleared.
        shown = true;
        waiting = false;
        selectedIndex = -1;
        pendingPath = null;
        titleText.setText(title);
        statusText.setText("");
        loadingBar.setVisibility(View.VISIBLE);
        secondaryBar.setVisibility(View.GONE);
        secondaryBar.setProgress(0);
        hintText.setVisibility(View.GONE);
        // A non-null callback shows the cancel button and enables it again. This matters when a
        // reused dialog's button was disabled by an earlier tap.
        if (onCancel != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(true);
            cancelButton.setText("取消");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before onCancel runs, so further taps cannot run the
                    // callback again while cancellation is under way.
                    cancelButton.setEnabled(false);
                    cancelButton.setText("正在取消...");
                    onCancel.run();
                }
            });
        } else {
            // Without a callback the old listener is removed as well, so a reused dialog cannot
            // fire a callback from an earlier call.
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(null);
        }
    }

    /**
     * Same as showProgress, under another name.
     */
    public final void show(String title, Runnable onCancel) {
        showProgress(title, onCancel);
    }

    /** Sets the line under the progress title; a no-op when no progress dialog is up. */
    public final void setMessage(final String text) {
        if (postIfOffMain(new Runnable() {
            @Override
            public void run() {
                setMessage(text);
            }
        })) {
            return;
        }
        // statusText keeps pointing at a view after its dialog is closed. Checking loadingDialog
        // skips writes after hideProgress has run.
        if (loadingDialog != null && statusText != null) {
            statusText.setText(text);
        }
    }

    public final void setProgressMessage(String text) {
        setMessage(text);
    }

    public final void updateMessage(String text) {
        setMessage(text);
    }

    public final void setStatusText(String text) {
        setMessage(text);
    }

    public final void showStatus(String text) {
        setMessage(text);
    }

    /** Progress notices from worker threads; they land in the progress dialog's message line. */
    public final void postCopyNotice(String text) {
        setMessage(text);
    }

    /** Switches the bar to a determinate 0..100 value and sets the message. */
    public final void setProgress(final int percent, final String text) {
        if (postIfOffMain(new Runnable() {
            @Override
            public void run() {
                setProgress(percent, text);
            }
        })) {
            return;
        }
        if (loadingDialog != null && secondaryBar != null) {
            // Values are clamped to 0..100, so 150 shows "100%" and -5 shows "0%".
            int value = Math.max(0, Math.min(100, percent));
            // The spinner is swapped for the determinate bar. Only the next showProgress switches
            // back to the spinner.
            loadingBar.setVisibility(View.GONE);
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.setProgress(value);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(value + "%");
            // The clamped value is remembered in selectedIndex; showProgress and reset put it back
            // to -1.
            selectedIndex = value;
        }
        // The message is passed on even when no dialog is up, and setMessage then ignores it.
        setMessage(text);
    }

    /** Closes the progress dialog; a result dialog in progressDialog is left alone. */
    public final void hideProgress() {
        if (postIfOffMain(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        })) {
            return;
        }
        // loadingDialog is cleared before the dismiss, so the next showProgress always builds a
        // new dialog. progressDialog is cleared only when it still holds this same dialog, which
        // keeps a result dialog stored there open.
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog != null) {
            ApkInstallUtils.dismissSafely(dialog);
            if (progressDialog == dialog) {
                progressDialog = null;
            }
        }
        shown = false;
    }

    public final void hide() {
        hideProgress();
    }

    public final void dismissProgress() {
        hideProgress();
    }

    public final void dismiss() {
        hideProgress();
    }

    /** Replaces the progress dialog by a failure dialog; a non-empty detail is added below. */
    public final void showError(String title, String message, String detail) {
        // Example: message "Failed" with detail "disk full" gives "Failed\ndisk full". A null
        // message with that detail gives just "disk full", and a blank detail adds nothing.
        String text = message == null ? "" : message;
        if (detail != null && !detail.trim().isEmpty()) {
            text = text.isEmpty() ? detail : text + "\n" + detail;
        }
        final String shownText = text;
        // Off the main thread, hideProgress posts itself before the result task is posted here.
        // The main looper runs both in post order, so the progress dialog closes before the
        // failure dialog appears.
        hideProgress();
        mainHandler.post(new ResultDialogTask(this, false, title, shownText, null, null, 1));
    }

    /** Replaces the progress dialog by a success dialog with the given title. */
    public final void showResultMessage(String title) {
        hideProgress();
        // The success dialog gets an empty message and, like showError, is posted after
        // hideProgress so the two dialogs never overlap.
        mainHandler.post(new ResultDialogTask(this, true, title, "", null, null, 1));
    }

    public final void showMessageDialog(String title, String message, String detail) {
        showError(title, message, detail);
    }

    /** Closes every dialog of this helper; the owner calls it when it goes away. */
    public final void release() {
        // Every pending post on this helper's handler is dropped first: queued updates, result
        // dialogs and the timeout. None of them can open a dialog after release.
        mainHandler.removeCallbacksAndMessages(null);
        loadingDialog = null;
        // reset then closes progressDialog and pickerDialog and restores the cancel button.
        reset();
    }

    public final Intent buildShareIntent(Uri uri, String mimeType) {
        // Same intent as buildSendIntent: ACTION_SEND with the URI as stream and clip data, and a
        // read grant only.
        return buildSendIntent(uri, mimeType);
    }

    // Keeps one entry per package, preferring the higher recommend score.
    public static void putBetterCandidate(LinkedHashMap<String, FolderEntry> map, FolderEntry candidate) {
        // Null candidates are ignored, which also absorbs the null that buildCandidate returns for
        // an activity without names.
        if (candidate == null || candidate.packageName == null) {
            return;
        }

        FolderEntry existing = null;

        // The map is keyed by appId, not by package, so a linear scan finds an entry for the same
        // package under another id such as "known:" or "launcher:".
        for (FolderEntry entry : map.values()) {
            if (entry != null && candidate.packageName.equals(entry.packageName)) {
                existing = entry;
                break;
            }
        }

        // Ties keep the entry already present. With the scores used here, a cloud entry (25)
        // replaces a known entry (10) or a launcher entry (8) of the same package, and a known
        // entry replaces a launcher entry.
        if (existing != null && existing.recommendScore >= candidate.recommendScore) {
            return;
        }

        if (existing != null) {
            // Removing and then putting moves the winner to the end of the insertion order instead
            // of leaving it in the loser's slot.
            map.remove(existing.appId);
        }
        map.put(candidate.appId, candidate);
    }

    public static Intent buildViewIntent(Uri uri, String mimeType) {
        // The intent is launchable outside an activity task and grants read and write access to
        // the data URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Uri parentDocumentUri(Uri child) {
        // Only content URIs with an authority are handled. Anything else, such as a file URI,
        // yields null.
        if ("content".equals(child.getScheme()) && child.getAuthority() != null) {
            String documentId;
            try {
                documentId = DocumentsContract.getDocumentId(child);
            } catch (Exception e) {
                // A tree URI that has no document part has no document id, so the tree's own id is
                // used as the starting point.
                try {
                    documentId = DocumentsContract.getTreeDocumentId(child);
                } catch (Exception ignored) {
                    documentId = null;
                }
            }

            try {
                if (documentId != null && !documentId.trim().isEmpty()) {
                    String parentDocumentId;

                    // Trace: "vol:a/b.zip" gives "vol:a". "vol:a" has no slash, and its colon is
                    // not the last character, so it gives "vol:". "vol:" has its colon last, so it
                    // gives null and the root has no parent.
                    int slashIndex = documentId.lastIndexOf('/');

                    if (slashIndex > 0) {
                        parentDocumentId = documentId.substring(0, slashIndex);
                    } else {
                        int colonIndex = documentId.indexOf(':');

                        if (colonIndex >= 0 && colonIndex < documentId.length() - 1) {
                            parentDocumentId = documentId.substring(0, colonIndex + 1);
                        } else {
                            parentDocumentId = null;
                        }
                    }

                    if (parentDocumentId != null && !parentDocumentId.trim().isEmpty()) {
                        String path = child.getPath();

                        // For a tree URI the parent is built inside the same tree, so access
                        // granted through that tree keeps applying. Otherwise a plain document URI
                        // is built on the same authority.
                        if (path != null && path.contains("/tree/")) {
                            return DocumentsContract.buildDocumentUriUsingTree(child, parentDocumentId);
                        }

                        return DocumentsContract.buildDocumentUri(child.getAuthority(), parentDocumentId);
                    }
                }
            } catch (Exception e) {
                Log.w("ProgressDialogManager",
                        "Build parent document uri failed. uri=" + child,
                        e);
            }
        }
        return null;
    }

    public static boolean containsAny(String text, String[] keywords) {
        // This is a case-sensitive substring test, so short keywords match inside longer words:
        // "fx" matches any text with those two letters in a row. Null text gives false, and null
        // or empty keywords are skipped.
        if (text != null) {
            for (String keyword : keywords) {
                if (keyword != null && !keyword.isEmpty() && text.contains(keyword)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String[] fileManagerPackages() {
        // A new array is built on each call. addKnownFileManagers walks it with a fixed bound of
        // 37, the current entry count, so adding or removing a package means changing that bound
        // too.
        return new String[]{
                "com.android.documentsui",
                "com.google.android.documentsui",
                "com.android.filemanager",
                "com.google.android.apps.nbu.files",
                "com.mi.android.globalFileexplorer",
                "com.miui.fileexplorer",
                "com.vivo.filemanager",
                "com.coloros.filemanager",
                "com.oplus.filemanager",
                "com.sec.android.app.myfiles",
                "com.huawei.hidisk",
                "com.hihonor.filemanager",
                "com.asus.filemanager",
                "com.lenovo.FileBrowser2",
                "com.estrongs.android.pop",
                "pl.solidexplorer2",
                "com.mixplorer",
                "com.mixplorer.silver",
                "ru.zdevs.zarchiver",
                "ru.zdevs.zarchiver.pro",
                "com.rarlab.rar",
                "com.lonelycatgames.Xplore",
                "com.ghisler.android.TotalCommander",
                "com.cxinventor.file.explorer",
                "com.amaze.filemanager",
                "me.zhanghai.android.files",
                "com.speedsoftware.rootexplorer",
                "com.rs.explorer.filemanager",
                "nextapp.fx",
                "com.alphainventor.filemanager",
                "org.joa.zipperplus7",
                "org.fossify.filemanager",
                "com.simplemobiletools.filemanager",
                "com.marc.files",
                "com.ghostsq.commander",
                "com.estrongs.android.pop.pro",
                "bin.mt.plus"
        };
    }

    // Last path segment, ignoring trailing slashes.
    public static String lastPathSegment(String path) {
        // Null maps to null. Other input is trimmed of surrounding whitespace before the slash
        // handling.
        if (path == null) {
            return null;
        }

        String trimmed;
        for (trimmed = path.trim(); trimmed.endsWith("/") && trimmed.length() > 1;
             trimmed = StringUtils2.dropLast(1, 0, trimmed)) {
        }

        // Examples: "/a/b" gives "b" and "abc" gives "abc". A lone "/" is kept by the loop, and
        // because its slash sits at the last index, "/" itself is returned.
        int slashIndex = trimmed.lastIndexOf('/');
        return slashIndex >= 0 && slashIndex < trimmed.length() - 1
                ? trimmed.substring(slashIndex + 1)
                : trimmed;
    }

    public static void unlockBottomSheetDrag(DragController sheet) {
        try {
            // design_bottom_sheet is the Material Components id of the sheet view inside a bottom
            // sheet dialog. Without it there is no behavior to change, so the method returns.
            View sheetView = sheet.findViewById(R.id.design_bottom_sheet);

            if (sheetView == null) {
                return;
            }

            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);

            // The sheet is pinned fully expanded with dragging and swipe-to-hide turned off, so
            // gestures cannot collapse or hide it. It must run after the sheet is shown, once the
            // view exists.
            behavior.setDraggable(false);
            behavior.setHideable(false);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            Log.w("ProgressDialogManager",
                    "Lock open target sheet drag failed",
                    e);
        }
    }

    public static Intent toTargetIntent(Intent source, ResolveInfo info) {
        // The source intent is copied so it can be aimed at several resolved activities in turn
        // without one target overwriting another.
        Intent copy = new Intent(source);

        // An explicit component and package make the launch go straight to that activity instead
        // of through a chooser.
        copy.setComponent(new ComponentName(
                info.activityInfo.packageName,
                info.activityInfo.name
        ));

        copy.setPackage(info.activityInfo.packageName);

        copy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        copy.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        copy.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return copy;
    }

    public final boolean openDocumentUri(String uriString) {
        try {
            Uri uri = Uri.parse(uriString);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // The directory MIME type selects apps that can browse a document folder. The chooser,
            // which gets the same flags, lets the user pick one.
            viewIntent.setDataAndType(uri, "vnd.android.document/directory");
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(viewIntent, "选择打开的方式");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivity(chooser);
            return true;
        } catch (Exception e) {
            Log.w("ProgressDialogManager", "Open document uri failed. uri="
                    + uriString, e);
            // Any failure, including no activity being able to handle the intent, is logged and
            // reported as false instead of thrown.
            return false;
        }
    }

    public final void openResultDirectory(String path) {
        try {
            // A null or blank path only shows a toast. No dialog is opened and nothing is copied.
            if (path == null || path.trim().isEmpty()) {
                Toaster.show(0, activity, "路径为空");
                return;
            }

            File item = new File(path);

            // A directory path is used as is, and any other path falls back to its parent. For a
            // missing path getParentFile still gives a parent, which is checked next.
            File directory = item.isDirectory()
                    ? item
                    : item.getParentFile();

            if (directory == null || !directory.exists()) {
                Log.w("ProgressDialogManager",
                        "Open result directory failed: directory not found. path="
                                + path);

                Toaster.show(0, activity, "目录不存在");
                return;
            }

            String directoryPath = directory.getAbsolutePath();

            // Trace: an existing "/x/out.zip" gives target "/x/out.zip", start folder "/x" and
            // selectFile true. An existing "/x" gives start "/x" and false. A missing
            // "/x/gone.zip" with "/x" present gives target "/x" and false.
            File target = item.exists()
                    ? item
                    : directory;

            File startFolder = target.isDirectory()
                    ? target
                    : null;

            if (startFolder == null) {
                startFolder = target.getParentFile();
            }

            String startPath = startFolder != null
                    ? startFolder.getAbsolutePath()
                    : directoryPath;

            boolean selectFile = target.isFile();

            // When the picker cannot be shown, the user still gets the path, through the clipboard
            // and a toast.
            if (!showOpenTargetPicker(target,
                    startPath,
                    new FolderDialogLoader(this, startFolder, startPath, selectFile, target))) {
                copyToClipboard(target.getAbsolutePath());

                Toaster.show(0, activity, "无法打开文件管理器，路径已复制");
            }
        } catch (Exception e) {
            Log.w("ProgressDialogManager",
                    "Open result directory failed. path=" + path,
                    e);

            // On an unexpected failure the raw input path is copied, since a resolved target may
            // not exist yet.
            copyToClipboard(path);
            Toaster.show(0, activity, "打开失败，路径已复制");
        }
    }

    public final void reset() {
        // The pending timeout is taken out of mainHandler first, so it cannot fire once its
        // dialogs are closed.
        ResultDialogTask timeout = pendingTimeout;
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
            pendingTimeout = null;
        }

        ApkInstallUtils.dismissSafely(progressDialog);
        ApkInstallUtils.dismissSafely(pickerDialog);

        // Both fields are cleared after the dismiss calls, so later calls never reuse a closed
        // dialog.
        progressDialog = null;
        pickerDialog = null;

        shown = false;
        selectedIndex = -1;
        pendingPath = null;

        resetActionButton();
    }

    public final void resetActionButton() {
        // Clears the pending action and the waiting flag. The cancel button is then put back to
        // hidden, enabled, fully opaque and without a listener.
        pendingRunnable = null;
        waiting = false;

        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setEnabled(true);
            cancelButton.setAlpha(1f);
            cancelButton.setText("取消");
            cancelButton.setOnClickListener(null);
        }
    }

    public final void postMessage(String first, String second, String third) {
        // The post* methods always go through mainHandler.post, even on the main thread. Their
        // task runs after the current call returns, in order with other queued UI work.
        mainHandler.post(new ShowMessageRunnable(this, first, second, third, 11));
    }

    public final boolean showOpenTargetPicker(File sourceFile, String filePath, FolderLoader loader) {
        try {
            // A finishing activity gets no sheet, and the false result lets callers fall back to
            // copying the path.
            if (activity.isFinishing()) {
                return false;
            }

            DragController sheet = new DragController(activity);

            View content = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_open_target_picker, null);

            sheet.setContentView(content);
            sheet.setCanceledOnTouchOutside(false);
            sheet.setOnShowListener(new SheetShowListener(this, sheet));

            TextView pathText = content.findViewById(R.id.tv_open_target_path);
            TextView loadingText = content.findViewById(R.id.tv_open_target_empty);
            LinearLayout containerLayout = content.findViewById(R.id.open_target_container);
            ScrollView scrollView = content.findViewById(R.id.scroll_open_targets);
            TextView copyButton = content.findViewById(R.id.btn_copy_path);
            TextView moreButton = content.findViewById(R.id.btn_system_more);
            TextView cancelButton = content.findViewById(R.id.btn_cancel_open_target);
            // These one-element arrays are shared mutable cells. The click listeners and the
            // PickerLoader capture the same arrays, so a path, system intent or enabled flag
            // changed by one side is seen by the other.
            final String[] pathHolder = {filePath};
            final Intent[] moreIntentHolder = {null};
            final boolean[] moreEnabledHolder = {true};
            pathText.setText(filePath);
            loadingText.setText("正在加载...");
            loadingText.setVisibility(View.VISIBLE);

            // Until the loader fills the list, the scroll area takes the 96 dp loading height.
            resizeSheetList(scrollView, 0, 0, true);

            copyButton.setOnClickListener(new ClickActionListener(this, pathHolder, sheet, 5));
            moreButton.setOnClickListener(new SystemOpenClick(
                    this,
                    moreEnabledHolder,
                    sourceFile,
                    sheet,
                    moreIntentHolder,
                    pathHolder
            ));
            cancelButton.setOnClickListener(new DialogClickListener4(sheet, 1));

            // The sheet is shown before loading starts, so the loading text is visible at once. If
            // showing fails, nothing is queued and false lets the caller fall back.
            if (!ApkInstallUtils.showDialogSafely(sheet)) {
                return false;
            }

            // Runs only after the sheet is showing, because the sheet view it looks up exists only
            // then.
            unlockBottomSheetDrag(sheet);

            // The start time comes from the same elapsedRealtime clock used elsewhere here and is
            // handed to the loader with the views.
            long started = SystemClock.elapsedRealtime();

            // Loading goes to the single EXECUTOR thread, so this method returns true while the
            // list is still empty.
            EXECUTOR.execute(new PickerLoader(this, loader, filePath, sheet, moreEnabledHolder,
                    pathHolder, moreIntentHolder, pathText, containerLayout, loadingText, scrollView, started));

            return true;
        } catch (Exception e) {
            Log.w("ProgressDialogManager",
                    "Show open target picker failed. path=" + filePath,
                    e);
            return false;
        }
    }

    public final void postAction(String text, Runnable action) {
        mainHandler.post(new ActionDispatchTask(this, text, action, 19));
    }

    public final boolean openSafTargetChooser(String uriString, String path) {
        try {
            Uri uri = Uri.parse(uriString);
            if (uri == null) {
                return false;
            }
            // No File exists for a document URI, so the source file is null. The loader gets the
            // URI and the display path.
            return showOpenTargetPicker(null, path, new SafFileLoader(this, uri, path));
        } catch (Exception e) {
            Log.w("ProgressDialogManager",
                    "Open SAF target chooser failed. uri=" + uriString + " path=" + path,
                    e);
            return false;
        }
    }

    public final void postStatus(int status, String text) {
        mainHandler.post(new UiUpdateTask(this, status, text, 6));
    }

    public final void postText(String text) {
        mainHandler.post(new CopyRunnable(this, 20, text));
    }

    public final void addCloudUploadTargets(LinkedHashMap<String, FolderEntry> map, Uri uri, String path) {
        PackageManager pm = activity.getPackageManager();
        ArrayList<Intent> intents = new ArrayList<>();
        // Two send intents are queried because apps filter on different MIME types. Merging both
        // results by package lists an app matched by either intent only once.
        intents.add(buildSendIntent(uri, "application/octet-stream"));
        intents.add(buildSendIntent(uri, "*/*"));

        int size = intents.size();
        for (int i = 0; i < size; i++) {
            Intent intent = intents.get(i);
            // Each intent has its own try, so a failed query, or a throw from buildCandidate, for
            // one type still lets the other type run.
            try {
                for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                    // Accept cloud drives and document apps only.
                    if (!isCloudDrive(pm, info)
                            && !(info != null
                            && info.activityInfo != null
                            && !isBrowserLike(pm, info)
                            && containsAny(labelForMatching(pm, info), new String[]{
                            "document",
                            "documents",
                            "docs",
                            "office",
                            "wps",
                            "文档",
                            "云文档",
                            "办公"
                    }))) {
                        continue;
                    }
                    // Score 25 lets an upload target replace the known (10) or launcher (8) entry
                    // of the same package in the merged map.
                    putBetterCandidate(map, buildCandidate(pm, info, toTargetIntent(intent, info), ENTRY_CLOUD, 25));
                }
            } catch (Exception e) {
                Log.w("ProgressDialogManager", "Query cloud upload intent failed. path=" + path, e);
            }
        }
    }

    public final void addKnownFileManagers(LinkedHashMap<String, FolderEntry> list) {
        PackageManager pm = activity.getPackageManager();
        long now = SystemClock.elapsedRealtime();

        ArrayList<KnownAppEntry> known;
        synchronized (APP_CACHE_LOCK) {
            known = cachedKnownApps;
            // The cache is rebuilt when it is empty or five or more minutes old. now is read
            // before the lock, so time spent waiting on the lock also counts toward the age.
            if (known == null || now - cachedKnownAppsTime >= LAUNCHER_APP_CACHE_MS) {
                SystemClock.elapsedRealtime();

                ArrayList<KnownAppEntry> loadedApps = new ArrayList<>();

                String[] packages = fileManagerPackages();

                for (int i = 0; i < 37; i++) {
                    String packageName = packages[i];

                    // Only packages with a launch intent are kept, which drops packages that are
                    // missing or have no launcher entry.
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

                    if (launchIntent != null) {
                        LabelIcon labelIcon = loadPackageLabelIcon(pm, packageName);

                        loadedApps.add(new KnownAppEntry(
                                packageName,
                                new Intent(launchIntent),
                                labelIcon.label,
                                labelIcon.icon
                        ));
                    }
                }

                // The cache and its timestamp are replaced together under the lock, so readers
                // never see a new list with an old time.
                cachedKnownApps = loadedApps;
                cachedKnownAppsTime = now;

                loadedApps.size();
                SystemClock.elapsedRealtime();

                known = cachedKnownApps;
            }
        }

        int size = known.size();
        for (int i = 0; i < size; i++) {
            KnownAppEntry app = known.get(i);
            // Each entry gets a copy of the cached intent, so the added flag never changes the
            // intent shared with later calls.
            Intent intent = new Intent(app.intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putBetterCandidate(
                    list,
                    new FolderEntry(
                            "known:" + app.packageName,
                            app.label,
                            app.packageName,
                            intent,
                            app.icon,
                            ENTRY_FILE_MANAGER,
                            true,
                            10
                    )
            );
        }
    }

    public final void addLauncherStorageApps(LinkedHashMap<String, FolderEntry> list, boolean cloudOnly) {
        PackageManager pm = activity.getPackageManager();
        long now = SystemClock.elapsedRealtime();

        ArrayList<LauncherAppEntry> apps;
        synchronized (APP_CACHE_LOCK) {
            apps = cachedLauncherApps;
            // Same five-minute rule as addKnownFileManagers, under the shared lock.
            if (apps == null || now - cachedLauncherAppsTime >= LAUNCHER_APP_CACHE_MS) {
                SystemClock.elapsedRealtime();
                ArrayList<LauncherAppEntry> loadedApps = new ArrayList<>();
                Intent query = new Intent(Intent.ACTION_MAIN);
                query.addCategory(Intent.CATEGORY_LAUNCHER);

                try {
                    // A failing query is only logged. Whatever was collected before the failure is
                    // still cached for the full five minutes.
                    for (ResolveInfo info : pm.queryIntentActivities(query, 0)) {
                        if (info == null || info.activityInfo == null) {
                            continue;
                        }

                        String packageName = info.activityInfo.packageName;
                        String className = info.activityInfo.name;

                        if (packageName == null || className == null) {
                            continue;
                        }

                        // Each launcher activity is classified once while the cache is built.
                        // Later calls only read the stored flags.
                        boolean fileManager = isFileManagerLike(pm, info);
                        boolean cloud = isCloudDrive(pm, info);

                        if (!fileManager && !cloud) {
                            continue;
                        }

                        LabelIcon labelIcon = loadActivityLabelIcon(pm, info);
                        loadedApps.add(new LauncherAppEntry(
                                packageName,
                                className,
                                labelIcon.label,
                                labelIcon.icon,
                                fileManager,
                                cloud
                        ));
                    }
                } catch (Exception e) {
                    Log.w("ProgressDialogManager",
                            "Query launchable storage apps failed",
                            e);
                }

                cachedLauncherApps = loadedApps;
                cachedLauncherAppsTime = now;

                loadedApps.size();
                SystemClock.elapsedRealtime();

                apps = cachedLauncherApps;
            }
        }

        int size = apps.size();
        for (int i = 0; i < size; i++) {
            LauncherAppEntry app = apps.get(i);
            // An app is kept when it is file-manager-like, or when cloudOnly is set and it is
            // cloud-like. So a cloud-only app shows only with cloudOnly true, and an app with both
            // flags is always kept.
            if (!app.fileLike && (!cloudOnly || !app.cloudLike)) {
                continue;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(app.packageName, app.className));
            intent.setPackage(app.packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The cloud mode is chosen only for an app that is cloud-like and not file-like, and
            // only with cloudOnly set. Every other kept app is a file-manager entry.
            int transferMode = cloudOnly && app.cloudLike && !app.fileLike ? ENTRY_CLOUD : ENTRY_FILE_MANAGER;

            // Ids take the form "launcher:<package>/<class>" with score 8, the lowest here, so a
            // known or cloud entry for the same package replaces it.
            putBetterCandidate(list, new FolderEntry("launcher:"
                    + app.packageName + "/"
                    + app.className,
                    app.label,
                    app.packageName,
                    intent,
                    app.icon,
                    transferMode,
                    true,
                    8));
        }
    }

    public final void addTargetSection(LinearLayout container, String title, ArrayList<FolderEntry> items, DragController sheet, String path) {
        // An empty list adds neither a heading nor rows.
        if (items.isEmpty()) {
            return;
        }

        TextView sectionText = new TextView(activity);
        sectionText.setText(title);
        sectionText.setTextColor(activity.getResources().getColor(R.color.text_secondary));
        sectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        sectionText.setGravity(Gravity.START);

        LinearLayout.LayoutParams sectionParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        sectionParams.setMargins(
                dpToPx(24),
                dpToPx(10),
                dpToPx(24),
                dpToPx(6)
        );

        // The heading sits above the grid with 24 dp side margins.
        container.addView(sectionText, sectionParams);

        // Four targets per row; empty cells pad the last row.
        for (int rowStart = 0; rowStart < items.size(); rowStart += 4) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams rowParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            rowParams.setMargins(dpToPx(8), 0, dpToPx(8), dpToPx(8));

            container.addView(row, rowParams);

            // Each row always has four cells. A missing item becomes an empty view with width 0
            // and weight 1, so every cell keeps a quarter of the width. With 6 items, the second
            // row holds 2 targets and 2 spacers.
            for (int column = 0; column < 4; column++) {
                int itemIndex = rowStart + column;

                if (itemIndex >= items.size()) {
                    row.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
                    continue;
                }

                FolderEntry entry = items.get(itemIndex);

                View itemView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_open_target, row, false);

                ImageView iconView = itemView.findViewById(R.id.iv_open_target_icon);

                TextView labelView = itemView.findViewById(R.id.tv_open_target_label);

                iconView.setImageDrawable(entry.appIcon);
                labelView.setText(entry.appName);

                // Each cell's listener gets the sheet, the entry and the path, so choosing a
                // target can act on them and close the sheet.
                itemView.setOnClickListener(new DialogClickListener3(this, sheet, entry, path, 4));

                row.addView(
                        itemView,
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1
                        )
                );
            }
        }
    }

    public final String labelForMatching(PackageManager pm, ResolveInfo info) {
        // A missing activity gives "", which matches no keyword.
        if (info == null || info.activityInfo == null) {
            return "";
        }

        String packageName = info.activityInfo.packageName;

        // Joins the package name and the activity label with a space and lowercases the result
        // with Locale.ROOT. Keyword checks then see both names in one text, unaffected by
        // locale-specific case rules.
        return StringUtils2.join(
                packageName != null ? packageName : "",
                " ",
                loadActivityLabelIcon(pm, info).label
        ).toLowerCase(Locale.ROOT);
    }

    public final FolderEntry buildCandidate(PackageManager pm, ResolveInfo info, Intent intent, int transferMode, int recommendScore) {
        ActivityInfo activityInfo = info.activityInfo;

        // An activity without a package or class name cannot get an id or an explicit target, so
        // null is returned.
        if (activityInfo == null
                || activityInfo.packageName == null
                || activityInfo.name == null) {
            return null;
        }

        LabelIcon labelIcon = loadActivityLabelIcon(pm, info);

        String prefix;
        switch (transferMode) {
            case ENTRY_FILE_MANAGER:
                prefix = "FILE_MANAGER";
                break;
            case ENTRY_CLOUD:
                prefix = "CLOUD";
                break;
            default:
                // `throw null` throws a NullPointerException, so an unknown transfer mode fails
                // the call instead of producing an entry.
                throw null;
        }

        // Ids take the form "<MODE>:<package>/<class>", for example "CLOUD:<pkg>/<cls>", so two
        // activities of one package get distinct keys until putBetterCandidate merges them.
        return new FolderEntry(
                prefix + ":"
                        + activityInfo.packageName
                        + "/"
                        + activityInfo.name,
                labelIcon.label,
                activityInfo.packageName,
                intent,
                labelIcon.icon,
                transferMode,
                false,
                recommendScore
        );
    }

    public final Intent buildSendIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The URI is set as clip data as well as EXTRA_STREAM, so the read grant flag covers it
        // when the intent is started. No write access is granted.
        intent.setClipData(ClipData.newUri(activity.getContentResolver(), "archive", uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public final void copyToClipboard(String text) {
        // Clipboard failures are swallowed, because the callers use this only as a fallback after
        // a toast-worthy failure.
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);

            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("path", text));
            }
        } catch (Exception ignored) {
        }
    }

    public final int dpToPx(int dp) {
        // The cast truncates: 24 dp at a density of 2.625 gives 63.0, which becomes 63 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    public final void resizeSheetList(
            ScrollView scrollView,
            int firstColumns,
            int secondColumns,
            boolean loading
    ) {
        if (scrollView == null) {
            return;
        }

        // Rows follow the four-per-row grid of addTargetSection: ceil(n / 4.0), so 5 items need 2
        // rows and 0 items need none.
        int firstRows = firstColumns == 0 ? 0
                : (int) Math.ceil(firstColumns / 4.0);

        int secondRows = secondColumns == 0 ? 0
                : (int) Math.ceil(secondColumns / 4.0);

        int sectionCount =
                (firstColumns == 0 ? 0 : 1)
                        + (secondColumns == 0 ? 0 : 1);

        int contentHeight;

        if (loading) {
            contentHeight = dpToPx(96);
        } else {
            // Example: 6 file managers and 2 cloud targets give 2 + 1 rows and 2 sections, so 2 ×
            // 32 + 3 × 100 = 364 dp.
            contentHeight =
                    sectionCount * dpToPx(32)
                            + (firstRows + secondRows) * dpToPx(100);
        }

        // The cap is the smaller of 430 dp and 52% of the screen height in pixels.
        int maxHeight = Math.min(
                dpToPx(430),
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.52f)
        );

        ViewGroup.LayoutParams params = scrollView.getLayoutParams();

        // The height is clamped to at least 96 dp, but the cap wins when 52% of the screen is
        // below that.
        params.height = Math.min(
                Math.max(contentHeight, dpToPx(96)),
                maxHeight
        );

        scrollView.setLayoutParams(params);
    }

    public final LabelIcon loadPackageLabelIcon(PackageManager pm, String packageName) {
        // The "package:" key keeps package entries apart from the "activity:" entries in the same
        // map.
        String key = StringUtils2.concat("package:", packageName);

        LabelIcon cached = LABEL_ICON_CACHE.get(key);

        if (cached != null) {
            return cached;
        }

        String label;

        try {
            // A missing package or an empty label falls back to the package name.
            CharSequence labelText = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            if (labelText != null && !TextUtils.isEmpty(labelText.toString())) {
                label = labelText.toString();
            } else {
                label = packageName;
            }
        } catch (Exception ignored) {
            label = packageName;
        }

        Drawable icon;

        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (Exception ignored) {
            // A package whose icon cannot be loaded gets this app's launcher icon.
            icon = activity.getResources().getDrawable(R.mipmap.ic_launcher);
        }

        LabelIcon created = new LabelIcon(label, icon);

        // putIfAbsent makes threads racing on one key all return the first stored object.
        LabelIcon previous = LABEL_ICON_CACHE.putIfAbsent(key, created);

        return previous != null
                ? previous
                : created;
    }

    public final LabelIcon loadActivityLabelIcon(PackageManager pm, ResolveInfo info) {
        // Missing activity info gets an empty label and the launcher icon. This default is not
        // cached.
        if (info == null || info.activityInfo == null) {
            return new LabelIcon(
                    "",
                    activity.getResources().getDrawable(R.mipmap.ic_launcher)
            );
        }

        String packageName = info.activityInfo.packageName == null
                ? ""
                : info.activityInfo.packageName;

        String className = info.activityInfo.name == null
                ? ""
                : info.activityInfo.name;

        // Null names become "", so the key is always well formed.
        String key = "activity:" + packageName + "/" + className;

        LabelIcon cached = LABEL_ICON_CACHE.get(key);

        if (cached != null) {
            return cached;
        }

        CharSequence labelText = info.loadLabel(pm);

        String label = labelText == null
                ? ""
                : labelText.toString();

        // An empty label falls back to the package name.
        if (TextUtils.isEmpty(label)) {
            label = info.activityInfo.packageName;
        }

        Drawable icon;

        try {
            icon = info.loadIcon(pm);
        } catch (Exception ignored) {
            icon = activity.getResources().getDrawable(R.mipmap.ic_launcher);
        }

        LabelIcon created = new LabelIcon(label, icon);

        LabelIcon previous = LABEL_ICON_CACHE.putIfAbsent(key, created);

        return previous != null
                ? previous
                : created;
    }

    public final Uri buildContentUri(File file) {
        try {
            // The authority is this app's package name plus ".fileprovider" and must match a
            // provider declared by the app. FileProvider rejects files outside its configured
            // paths, and such failures return null.
            return FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    file
            );
        } catch (Exception e) {
            Log.w("ProgressDialogManager",
                    "Build content uri failed. path="
                            + (file == null ? null : file.getAbsolutePath()),
                    e);
            return null;
        }
    }

    public final void grantIntentUris(Intent intent) {
        // The receiving package comes from the explicit package, or else from the component. An
        // intent with neither gets no grants.
        String packageName = intent.getPackage();

        if (packageName == null && intent.getComponent() != null) {
            packageName = intent.getComponent().getPackageName();
        }

        if (packageName == null) {
            return;
        }

        Uri data = intent.getData();

        // The data URI and every clip URI get read and write access.
        if (data != null) {
            grantUri(
                    packageName,
                    data,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        }

        ClipData clipData = intent.getClipData();

        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();

                if (uri != null) {
                    grantUri(
                            packageName,
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    );
                }
            }
        }

        // The stream extra gets read access only.
        Uri streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (streamUri != null) {
            grantUri(
                    packageName,
                    streamUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        }
    }

    public final void grantUri(String packageName, Uri uri, int flags) {
        // Only content URIs can carry a grant, so file and other schemes are skipped.
        if (!"content".equals(uri.getScheme())) {
            return;
        }

        try {
            activity.grantUriPermission(packageName, uri, flags);
        } catch (Exception e) {
            // A failed grant is logged and swallowed, so one URI that cannot be granted does not
            // stop grants for the rest.
            Log.w("ProgressDialogManager",
                    "Grant uri permission failed. package="
                            + packageName
                            + " uri="
                            + uri,
                    e);
        }
    }

    public final void postRefresh() {
        mainHandler.post(new DeferredUpdate(this, 2));
    }

    public final boolean isBrowserLike(PackageManager pm, ResolveInfo info) {
        // Exclusion list, matched against the lowercased package and label. A match keeps an app
        // out of the cloud and file-manager groups.
        return containsAny(labelForMatching(pm, info), new String[]{
                "browser",
                "chrome",
                "webview",
                "wallpaper",
                "launcher",
                "packageinstaller",
                "installer",
                "gallery",
                "photos",
                "camera",
                "video",
                "music",
                "market",
                "store",
                "浏览器",
                "壁纸",
                "安装",
                "软件包",
                "图库",
                "相册",
                "图片",
                "视频",
                "音乐",
                "应用商店",
                "商店"
        });
    }

    public final boolean isCloudDrive(PackageManager pm, ResolveInfo info) {
        // The exclusion check comes first, so an app that matches an exclusion keyword and a cloud
        // keyword is not treated as cloud.
        if (info != null && info.activityInfo != null && !isBrowserLike(pm, info)) {
            return containsAny(labelForMatching(pm, info), new String[]{
                    "netdisk",
                    "cloud",
                    "drive",
                    "pan",
                    "yun",
                    "onedrive",
                    "dropbox",
                    "mega",
                    "baidu",
                    "alicloud",
                    "quark",
                    "mcloud",
                    "tianyiyun",
                    "weiyun",
                    "网盘",
                    "云盘",
                    "云存储",
                    "保存到",
                    "百度",
                    "阿里云盘",
                    "夸克",
                    "移动云盘",
                    "天翼云盘",
                    "微云"
            });
        }

        return false;
    }

    public final boolean isFileManagerLike(PackageManager pm, ResolveInfo info) {
        if (info != null && info.activityInfo != null && !isBrowserLike(pm, info)) {
            // The keywords include very short ones such as "fx", "mt" and "rar", which match as
            // substrings anywhere in the package or label text. An excluded app never qualifies.
            return containsAny(labelForMatching(pm, info), new String[]{
                    "filemanager",
                    "file.manager",
                    "fileexplorer",
                    "file.explorer",
                    "filebrowser",
                    "file.browser",
                    "file browser",
                    "explorer",
                    "documentsui",
                    "myfiles",
                    "files",
                    "hidisk",
                    "mixplorer",
                    "solidexplorer",
                    "zarchiver",
                    "archiver",
                    "rar",
                    "zip",
                    "7z",
                    "xplore",
                    "x-plore",
                    "totalcommander",
                    "rootexplorer",
                    "cxinventor",
                    "amaze",
                    "materialfiles",
                    "alphainventor",
                    "rs.explorer",
                    "fx",
                    "7zipper",
                    "mt",
                    "bin.mt.plus",
                    "文件",
                    "文件管理",
                    "管理器",
                    "资源管理",
                    "解压",
                    "压缩"
            });
        }

        return false;
    }
}
