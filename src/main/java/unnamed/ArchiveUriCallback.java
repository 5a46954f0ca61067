package unnamed;

import android.net.Uri;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

/**
 * Gets the archive name typed in the rename dialog for a folder picked through the system picker
 * and compresses that folder under the name.
 */
public final class ArchiveUriCallback implements PathCallback {
    public final MainActivity activity;
    public final Uri uri;

    public ArchiveUriCallback(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onPathSelected(String name) {
        this.activity.archiveName = name;
        ArrayList<Uri> items = new ArrayList<>();
        items.add(this.uri);
        this.activity.startCompression(items);
    }
}
