/*
 * Handles a click in one of three ways, set by the constructor used. Kind 0 confirms a file-picker
 * multi-selection and opens a rename dialog seeded with a name built from it. Kind 1 checks and
 * applies a file rename. Kind 2 opens a path in the system chooser or, failing that, copies the
 * path to the clipboard. The six Object fields are cast back per kind in onClick; several are
 * one-element arrays whose slot 0 is read only when the click happens.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// Click handler whose behaviour is chosen by kind: confirm a multi-selection, confirm a rename, or open a path with the system chooser.
public final class SystemOpenClick implements View.OnClickListener {
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;
    public final Object sixthArg;
    public final int kind;

    /**
     * The dialog goes into fourthArg and the DocumentFile array into fifthArg, the reverse of the
     * parameter order, which matches the casts in case 0.
     */
    public SystemOpenClick(MainActivity mainActivity, FilePickerAdapter[] filePickerAdapterArray, String rootPath, DocumentFile[] documentFile, String[] stringArray, GeneralDialog generalDialog) {
        this.kind = 0;
        this.firstArg = mainActivity;
        this.secondArg = filePickerAdapterArray;
        this.thirdArg = rootPath;
        this.fifthArg = documentFile;
        this.fourthArg = generalDialog;
        this.sixthArg = stringArray;
    }

    public SystemOpenClick(MainActivity mainActivity, EditText editText, String oldName, GeneralDialog generalDialog, File file, RenameCallback renameCallback) {
        this.kind = 1;
        this.firstArg = mainActivity;
        this.secondArg = editText;
        this.thirdArg = oldName;
        this.fourthArg = generalDialog;
        this.fifthArg = file;
        this.sixthArg = renameCallback;
    }

    /**
     * As in kind 0, fourthArg and fifthArg are swapped relative to the parameters: the Intent
     * array is fourth and the dialog is fifth.
     */
    public SystemOpenClick(OpenTargetHelper helper, boolean[] complete,File directoryForUri, DragController dialog, Intent[] intentArray, String[] pathArray) {
        this.kind = 2;
        this.firstArg = helper;
        this.secondArg = complete;
        this.thirdArg = directoryForUri;
        this.fifthArg = dialog;
        this.fourthArg = intentArray;
        this.sixthArg = pathArray;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // The adapter is read from slot 0 at click time, so one stored there after
                // construction is the one used.
                FilePickerAdapter filePickerAdapter2 = ((FilePickerAdapter[])secondArg)[0];
                String rootPath = (String)thirdArg;
                DocumentFile[] documentFile = (DocumentFile[])fifthArg;
                String[] stringArray = (String[])sixthArg;
                GeneralDialog generalDialog = (GeneralDialog)fourthArg;
                ArrayList<ArchiveEntry2> selectedNodes = new ArrayList<>(filePickerAdapter2.getSelectedItems());
                if (selectedNodes.isEmpty()) {
                    Toaster.show(0, (Context)((MainActivity)firstArg), "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6587\u4ef6\u6216\u6587\u4ef6\u5939");
                    return;
                }
                // The selection is sorted before the first entry's name is taken, so the base name
                // depends on SortComparator mode 5.
                Collections.sort(selectedNodes, new SortComparator(5));
                String parentName = selectedNodes.get(0).name;
                ArrayList selectedItems = new ArrayList<>();
                int fileCount = 0;
                int folderCount = 0;
                // Entries without a URI are left out of the URI list and both counts;
                // dispatchEntries still receives every selected node.
                for (ArchiveEntry2 archiveEntry2 : selectedNodes) {
                    if (archiveEntry2.file.getUri() == null) {
                        continue;
                    }
                    selectedItems.add(archiveEntry2.file.getUri());
                    if (archiveEntry2.directory) {
                        ++folderCount;
                        continue;
                    }
                    ++fileCount;
                }
                // If no selected entry has a URI, the same prompt is shown as for an empty
                // selection.
                if (selectedItems.isEmpty()) {
                    MainActivity mainActivity2 = (MainActivity)firstArg;
                    Toaster.show(0, (Context)mainActivity2, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6587\u4ef6\u6216\u6587\u4ef6\u5939");
                    return;
                }
                ((MainActivity)firstArg).dispatchEntries(selectedNodes, ((MainActivity)firstArg).getRootUri(), rootPath, documentFile[0], stringArray[0]);
                // A single item keeps its own name. For several, the name is the first entry's
                // name plus a fixed marker, then the file count and its label, an underscore only
                // when both counts are nonzero, then the folder count and its label; for example,
                // 3 files and 0 folders give only the file part.
                if (selectedItems.size() > 1) {
                    StringBuilder stringBuilder = new StringBuilder(parentName);
                    stringBuilder.append("_\u7b49");
                    if (fileCount > 0) {
                        stringBuilder.append(fileCount);
                        stringBuilder.append("\u4e2a\u6587\u4ef6");
                    }
                    if (fileCount > 0 && folderCount > 0) {
                        stringBuilder.append("_");
                    }
                    if (folderCount > 0) {
                        stringBuilder.append(folderCount);
                        stringBuilder.append("\u4e2a\u6587\u4ef6\u5939");
                    }
                    parentName = stringBuilder.toString();
                }
                ((MainActivity)firstArg).selectedItems = new ArrayList<>(selectedItems);
                ((MainActivity)firstArg).showRenameDialog(parentName, new MainActivityCallback((MainActivity)firstArg, selectedItems, 1));
                // The picker dialog is closed only after the rename dialog is opened, and never on
                // the early-return paths above.
                generalDialog.dismiss();
                return;
            }
            case 1: {
                String newName;
                // A null Editable is treated as an empty name, which is then rejected.
                if (((EditText)secondArg).getText() != null) {
                    newName = StringUtils2.trimmedText((EditText)secondArg);
                } else {
                    newName = "";
                }
                if (newName.isEmpty()) {
                    Toaster.show(0, (Context)((MainActivity)firstArg), "\u8bf7\u8f93\u5165\u6587\u4ef6\u540d");
                    return;
                }
                // The unchanged check runs on the sanitized name, so input that sanitizes to the
                // old name counts as no change and closes the dialog.
                String sanitizedName = MainActivity.sanitizeArchiveName(newName);
                if (sanitizedName.equals(thirdArg)) {
                    Toaster.show(0, (Context)((MainActivity)firstArg), "\u6587\u4ef6\u540d\u672a\u53d8\u5316");
                    ((GeneralDialog)fourthArg).dismiss();
                    return;
                }
                File parentDir = ((File)fifthArg).getParentFile();
                if (parentDir == null || !parentDir.exists()) {
                    Context context = (MainActivity)firstArg;
                    Toaster.show(0, context, "\u76ee\u5f55\u4e0d\u5b58\u5728");
                    return;
                }
                File renamedFile = new File(parentDir, sanitizedName);
                // An existing file with the new name is never overwritten; the dialog stays open
                // so the user can pick another name.
                if (renamedFile.exists()) {
                    Context context = (MainActivity)firstArg;
                    Toaster.show(0, context, "\u540c\u540d\u6587\u4ef6\u5df2\u5b58\u5728");
                    return;
                }
                // On success the callback gets the original File object and the new one. On
                // failure only a toast is shown and the dialog stays open.
                if (((File)fifthArg).renameTo(renamedFile)) {
                    Toaster.show(0, (Context)((MainActivity)firstArg), "\u5df2\u91cd\u547d\u540d\u4e3a\u300c" + sanitizedName + "\u300d");
                    ((GeneralDialog)fourthArg).dismiss();
                    ((RenameCallback)sixthArg).onRenamed((File)fifthArg, renamedFile);
                    return;
                }
                Toaster.show(0, (Context)((MainActivity)firstArg), "\u91cd\u547d\u540d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u6743\u9650");
                return;
            }
            default: {
                Context context = ((OpenTargetHelper)firstArg).activity;
                // While the flag in slot 0 is set and no file is known yet, the click only shows a
                // loading toast and leaves the dialog open.
                if (((boolean[])secondArg)[0] && (File)thirdArg == null) {
                    Toaster.show(0, context, "\u6b63\u5728\u52a0\u8f7d...");
                    return;
                }
                // From here on, the dialog is dismissed before any attempt to open the path.
                ApkInstallUtils.dismissSafely((DragController)fifthArg);
                Intent intent = ((Intent[])fourthArg)[0];
                // A prepared intent goes straight into a chooser. If starting it throws, the error
                // is logged and control falls through to the clipboard fallback.
                if (intent != null) {
                    String path = ((String[])sixthArg)[0];
                    try {
                        Intent chooser = Intent.createChooser(intent, "\u9009\u62e9\u6253\u5f00\u65b9\u5f0f");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser carries read and write URI grant flags along with the
                        // activity-launch flag.
                        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        context.startActivity(chooser);
                        return;
                    } catch (Exception e) {
                        Log.w("ProgressDialogManager", "Start system chooser failed. path=" + path, e);
                    }
                } else {
                    String path = ((String[])sixthArg)[0];
                    try {
                        File parentFile;
                        Intent viewIntent;
                        File file = (File)thirdArg;
                        // A directory is opened as itself; for anything else, its parent folder is
                        // used.
                        if (file != null && file.isDirectory()) {
                            parentFile = (File)thirdArg;
                        } else {
                            parentFile = null;
                        }
                        if (parentFile == null && (File)thirdArg != null) {
                            parentFile = ((File)thirdArg).getParentFile();
                        }
                        if (parentFile != null && parentFile.exists()) {
                            // A content URI is tried first with the document-directory MIME type.
                            // When none can be built, a file URI with the resource/folder type is
                            // used instead.
                            Uri contentUri2 = ((OpenTargetHelper)firstArg).buildContentUri(parentFile);
                            if (contentUri2 != null) {
                                viewIntent = OpenTargetHelper.buildViewIntent(contentUri2, "vnd.android.document/directory");
                            } else {
                                viewIntent = OpenTargetHelper.buildViewIntent(Uri.fromFile(parentFile), "resource/folder");
                            }
                        } else {
                            viewIntent = null;
                        }
                        // With no folder that exists, no intent is built and the click falls
                        // through to the clipboard.
                        if (viewIntent != null) {
                            Intent chooser = Intent.createChooser(viewIntent, "\u9009\u62e9\u6253\u5f00\u65b9\u5f0f");
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            context.startActivity(chooser);
                            return;
                        }
                    } catch (Exception e) {
                        Log.w("ProgressDialogManager", "Start system chooser failed. path=" + path, e);
                    }
                }
                ((OpenTargetHelper)firstArg).copyToClipboard(((String[])sixthArg)[0]);
                Toaster.show(0, context, "\u65e0\u6cd5\u6253\u5f00\uff0c\u8def\u5f84\u5df2\u590d\u5236");
            }
        }
    }
}
