/*
 * Handles the result of a document tree pick in one of two ways chosen by mode. Mode 0 persists
 * read and write access to the picked tree, checks that it is usable, and stores it as the
 * compress or extract output target according to the activity's pickerMode, showing a toast for
 * each outcome and refreshing the path labels. Any other mode persists the granted access, stores
 * the tree as the built-in browser root in rootStorage, and reopens the picker flow through
 * openSafPicker. The activity's awaitingDocumentTree flag is cleared on every path of that second
 * mode, but mode 0 never touches it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.evbevan.mixia.ui.SettingsActivity;

/**
 * Handles document tree picker results for {@link SettingsActivity}.
 */
public final class SettingsActivityResultCallback implements ActivityResultCallback<ActivityResult> {

    /**
     * 0 handles an output folder pick; any other value handles a root folder pick for the built-in
     * browser.
     */
    public final int mode;
    /**
     * Source of the state read here (pickerMode, folderPathStore, rootStorage) and target of the
     * writes to awaitingDocumentTree.
     */
    public final SettingsActivity activity;

    public SettingsActivityResultCallback(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        ActivityResult outcome = result;
        switch (mode) {
            case 0:
                {
                    // Output folder picked for compressed or extracted files.
                    if (outcome.getResultCode() == Activity.RESULT_OK) {
                        // A non-OK result, a missing intent or a missing URI ends mode 0 silently:
                        // no toast, no stored setting and no label refresh.
                        Intent intent = outcome.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                try {
                                    // Read and write are always requested together here, whatever
                                    // the intent granted; a failure is only logged, and the
                                    // usability check below still runs.
                                    activity.getContentResolver().takePersistableUriPermission(data,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } catch (Exception e) {
                                    Log.w("SettingsActivity", "Failed to persist tree uri permission: " + data, e);
                                }
                                if (!StorageSettings.isUsableTree(activity, data)) {
                                    // An unusable tree stores nothing and skips refreshPathLabels,
                                    // so labels keep showing the previous setting.
                                    Toaster.show(0, activity,
                                            "\u9009\u62e9\u7684\u6587\u4ef6\u5939\u4e0d\u53ef\u7528\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e");
                                } else {
                                    // Computed once from the activity and reused as the display
                                    // label; firstNonBlank also receives a description from the
                                    // store's own context.
                                    String label = StorageSettings.describeTreeUri(activity, data);
                                    int target = activity.pickerMode;
                                    boolean saved = true;
                                    // pickerMode picks the setting to update: 1 is
                                    // compress output, 2 is extract output, and any other value
                                    // counts as a failure.
                                    if (target == 1) {
                                        StorageSettings storage = activity.folderPathStore;
                                        String treeUri = data.toString();
                                        // An empty URI string counts as a failure, which shows the
                                        // failure toast below instead of the success one.
                                        if (treeUri.isEmpty()) {
                                            saved = false;
                                        } else {
                                            // Setting the type to tree and removing the plain path
                                            // makes the tree URI replace any earlier folder path.
                                            // apply() writes the preferences asynchronously.
                                            storage.prefs.edit().putString("compress_output_target_type", "tree")
                                                    .remove("compress_output_path").putString("compress_tree_uri", treeUri)
                                                    .putString("compress_output_display_label",
                                                    StorageSettings.firstNonBlank(label,
                                                            StorageSettings.describeTreeUri(storage.context, data))).apply();
                                        }
                                        if (saved) {
                                            Toaster.show(0, activity,
                                                    "\u538b\u7f29\u6587\u4ef6\u4fdd\u5b58\u4f4d\u7f6e\u5df2\u66f4\u65b0\u4e3a\u7cfb\u7edf\u76ee\u5f55");
                                        }
                                    } else if (target == 2) {
                                        StorageSettings storage = activity.folderPathStore;
                                        String treeUri = data.toString();
                                        if (treeUri.isEmpty()) {
                                            saved = false;
                                        } else {
                                            // Same edit as the compress branch, under the extract
                                            // keys.
                                            storage.prefs.edit().putString("extract_output_target_type", "tree")
                                                    .remove("extract_output_path").putString("extract_tree_uri", treeUri)
                                                    .putString("extract_output_display_label",
                                                    StorageSettings.firstNonBlank(label,
                                                            StorageSettings.describeTreeUri(storage.context, data))).apply();
                                        }
                                        if (saved) {
                                            Toaster.show(0, activity,
                                                    "\u89e3\u538b\u6587\u4ef6\u4fdd\u5b58\u4f4d\u7f6e\u5df2\u66f4\u65b0\u4e3a\u7cfb\u7edf\u76ee\u5f55");
                                        }
                                    } else {
                                        // Any pickerMode other than 1 or 2, for example 0 or 3,
                                        // stores nothing and shows only the failure toast.
                                        saved = false;
                                    }
                                    if (!saved) {
                                        Toaster.show(0, activity,
                                                "\u8bbe\u7f6e\u5931\u8d25\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e");
                                    }
                                    // Runs after both success and failure, as long as the tree
                                    // passed the usability check.
                                    activity.refreshPathLabels();
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    // Root folder picked for the built-in file browser.
                    int resultCode = outcome.getResultCode();
                    Intent intent = outcome.getData();
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        Uri data = intent.getData();
                        if (data == null) {
                            // awaitingDocumentTree is cleared on every path, including a missing URI or a
                            // cancelled pick.
                            activity.awaitingDocumentTree = false;
                        } else {
                            // Keeps only the read and write grant bits the picker returned; when
                            // neither is set, both are requested. Example: intent flags with only
                            // read (1) give persistFlags 1, while flags of 0 give 3.
                            int grantedFlags = intent.getFlags()
                                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            int persistFlags = grantedFlags != 0 ? grantedFlags
                                    : (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                activity.getContentResolver().takePersistableUriPermission(data, persistFlags);
                            } catch (Exception e) {
                                Log.w("SettingsActivity", "Failed to persist builtin SAF root permission", e);
                            }
                            StorageSettings storage = activity.rootStorage;
                            // With no rootStorage the URI is not stored, but the picker state is
                            // still reset and the root refreshed.
                            if (storage != null) {
                                // The display path is derived from the tree's document id; the
                                // full URI string is stored beside it as root_tree_uri.
                                String displayPath = StorageSettings.toDisplayPath(DocumentsContract.getTreeDocumentId(data));
                                storage.prefs.edit().putString("root_tree_uri", data.toString())
                                        .putString("root_display_path", displayPath).apply();
                            }
                            activity.awaitingDocumentTree = false;
                            // Runs after the flag is cleared, so openSafPicker sees no pick
                            // pending, and runs even when the permission could not be persisted.
                            activity.openSafPicker();
                        }
                    } else {
                        // Reached for a cancelled pick or a result that carries no intent.
                        activity.awaitingDocumentTree = false;
                    }
                    return;
                }
        }
    }
}
