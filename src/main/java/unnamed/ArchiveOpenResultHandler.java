/*
 * Handles results from system document pickers opened by the activity. With any request code other
 * than 1, the result is a chosen directory tree: its URI gets a persisted grant and is stored with
 * a display path in the archive entry's preferences, then runPendingPicker continues. With request
 * code 1, the branch depends on the activity's previewState: 0 gathers one or many files and asks
 * for a name before handing the list to a MainActivityCallback, 1 asks for a name for a single
 * document, 2 opens one archive or treats several files as split parts, and 3 always passes the
 * selection to extractSplitArchive.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

// 文件/目录选择结果处理
public final class ArchiveOpenResultHandler implements ActivityResultCallback<ActivityResult> {
    /**
     * 1 routes to the file-selection branches; any other value is treated as a directory-tree
     * pick.
     */
    public final int requestCode;
    public final MainActivity activity;

    public ArchiveOpenResultHandler(MainActivity activity, int requestCode) {
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult resultObj) {
        switch (requestCode) {
            default: {
                // Only the wrapper's resultCode and data fields are read here.
                PickerResult result = new PickerResult(resultObj);
                boolean success = result.resultCode == Activity.RESULT_OK;
                Intent resultData = result.data;
                MainActivity activity = this.activity;
                // A cancelled or empty tree pick sets pendingPickerOp to 1 instead of calling
                // runPendingPicker, so the waiting step does not continue.
                if (!success || resultData == null) { activity.pendingPickerOp = 1; return; }
                Uri uri = resultData.getData();
                if (uri == null) { activity.pendingPickerOp = 1; return; }
                int takeFlags = resultData.getFlags();
                // Only the read and write grant bits of the returned intent are kept; if neither
                // is set, both are requested. For example, flags carrying only the read bit
                // request read alone.
                int permFlags = takeFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (permFlags == 0) permFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // A failure to persist the grant is swallowed; the URI is still saved and the
                // pending step still runs.
                try { activity.getContentResolver().takePersistableUriPermission(uri, permFlags); } catch (Exception e) { }
                String displayPath = DocumentPaths.toDisplayPath(uri);
                SharedPreferences prefs = activity.archiveEntry.prefs;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process see the new root.
                prefs.edit().putString("root_tree_uri", uri.toString()).putString("root_display_path", displayPath).apply();
                activity.runPendingPicker();
                return;
            }
            case 1: {
                PickerResult result = new PickerResult(resultObj);
                MainActivity activity = this.activity;
                // A cancelled or data-less result does nothing in this mode and leaves
                // previewState as it was.
                if (result.resultCode != Activity.RESULT_OK || result.data == null) return;
                int previewState = activity.previewState;
                if (previewState == 0) {
                    ArrayList uris = new ArrayList();
                    ClipData clipData = result.data.getClipData();
                    Uri uri = result.data.getData();
                    // A multi-selection arrives as ClipData, which takes precedence over getData;
                    // a single pick is read from getData.
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) uris.add(clipData.getItemAt(i).getUri());
                    } else if (uri != null) {
                        uris.add(uri);
                    }
                    if (!uris.isEmpty()) {
                        int takeFlags = result.data.getFlags();
                        int permFlags = takeFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Unlike the tree case, a result without grant bits falls back to read
                        // only.
                        if (permFlags == 0) permFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        Iterator it = uris.iterator();
                        while (it.hasNext()) {
                            Uri curUri = (Uri) it.next();
                            try { activity.getContentResolver().takePersistableUriPermission(curUri, permFlags); } catch (Exception e) { }
                        }
                    }
                    if (uris.isEmpty()) return;
                    Uri firstUri = (Uri) uris.get(0);
                    String fileName = (String) DocumentUtils.queryDisplayName(activity, firstUri, null,
                            "query archive file name", null, new QueryCallback(1));
                    // The suggested name is the queried display name, or else the URI's last path
                    // segment, with the part from the last dot removed. A name such as ".zip"
                    // stays whole because lastDot must be above 0.
                    if (fileName == null) { String seg = firstUri.getLastPathSegment(); fileName = seg; }
                    if (fileName != null) { int lastDot = fileName.lastIndexOf('.'); fileName = lastDot > 0 ? fileName.substring(0, lastDot) : fileName; }
                    if (fileName == null) fileName = "Archive";
                    String baseName = fileName;
                    // For several files, the count is appended after the suffixed base name of the
                    // first file; a single file keeps just its base name.
                    String suggestName = uris.size() > 1
                            ? StringBuilderUtils.withSuffix(baseName, "_等").append(uris.size()).append("个文件").toString()
                            : baseName;
                    activity.showRenameDialog(suggestName, new MainActivityCallback(activity, uris, 2));
                } else if (previewState == 1) {
                    Uri uri = result.data.getData();
                    if (uri == null) return;
                    // A single document always requests both read and write grants, whatever flags
                    // came back.
                    int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    try { activity.getContentResolver().takePersistableUriPermission(uri, takeFlags); } catch (Exception e) { }
                    DocumentFile doc = DocumentFile.fromSingleUri(activity, uri);
                    String name = doc != null ? doc.getName() : null;
                    // A missing or empty name falls back to "Archive_" plus the current local
                    // time, formatted as year, month, day, underscore, hours, minutes, seconds.
                    String nameFinal = (name != null && !name.isEmpty()) ? name
                            : "Archive_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    activity.showRenameDialog(nameFinal, new ArchiveUriCallback(activity, uri));
                } else if (previewState == 2) {
                    ArrayList uris = new ArrayList();
                    ClipData clipData = result.data.getClipData();
                    Uri uri = result.data.getData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) uris.add(clipData.getItemAt(i).getUri());
                    } else if (uri != null) {
                        uris.add(uri);
                    }
                    if (!uris.isEmpty()) {
                        int takeFlags = result.data.getFlags();
                        int permFlags = takeFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (permFlags == 0) permFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        Iterator it = uris.iterator();
                        while (it.hasNext()) {
                            Uri curUri = (Uri) it.next();
                            try { activity.getContentResolver().takePersistableUriPermission(curUri, permFlags); } catch (Exception e) { }
                        }
                    }
                    // Several files are passed as a split archive with a second argument of 0, one
                    // file is opened normally, and an empty selection does nothing.
                    if (uris.size() > 1) activity.extractSplitArchive(uris, 0);
                    else if (uris.size() == 1) activity.openArchiveUri((Uri) uris.get(0));
                } else if (previewState == 3) {
                    ArrayList uris = new ArrayList();
                    ClipData clipData = result.data.getClipData();
                    Uri uri = result.data.getData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) uris.add(clipData.getItemAt(i).getUri());
                    } else if (uri != null) {
                        uris.add(uri);
                    }
                    if (!uris.isEmpty()) {
                        int takeFlags = result.data.getFlags();
                        int permFlags = takeFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (permFlags == 0) permFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        Iterator it = uris.iterator();
                        while (it.hasNext()) {
                            Uri curUri = (Uri) it.next();
                            try { activity.getContentResolver().takePersistableUriPermission(curUri, permFlags); } catch (Exception e) { }
                        }
                    }
                    // Unlike state 2, even a single file goes to extractSplitArchive here.
                    if (uris.isEmpty()) return;
                    activity.extractSplitArchive(uris, 0);
                }
                return;
            }
        }
    }
}
