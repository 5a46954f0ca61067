package unnamed;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/** Checks on output folders chosen through the system folder picker. */
public final class FolderZipper {
    private FolderZipper() {
    }

    /**
     * True when the app still holds a persisted write grant for the tree and the folder exists
     * and is writable; a folder whose grant was revoked or which was deleted gives false.
     */
    public static boolean probeWritableUri(Context context, Uri treeUri) {
        if (context == null || treeUri == null) {
            return false;
        }
        try {
            boolean granted = false;
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                if (treeUri.equals(permission.getUri()) && permission.isWritePermission()) {
                    granted = true;
                    break;
                }
            }
            if (!granted) {
                return false;
            }
            DocumentFile folder = DocumentFile.fromTreeUri(context, treeUri);
            return folder != null && folder.exists() && folder.isDirectory() && folder.canWrite();
        } catch (Exception e) {
            DocumentUtils.logFailure("probe writable output folder", treeUri, e);
            return false;
        }
    }
}
