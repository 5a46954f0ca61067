package unnamed;

import android.net.Uri;

import java.util.HashSet;

/**
 * After a document of the picker was renamed from its action menu: the selection, which may name
 * the old document, is dropped, the folder is listed again and the picker's controls update.
 */
public final class ChooserDismissListener implements ExtractListener {
    public final HashSet selected;
    public final Runnable reload;
    public final Runnable update;
    public final int kind;

    public ChooserDismissListener(HashSet selected, Runnable reload, Runnable update, int kind) {
        this.selected = selected;
        this.reload = reload;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public void onRenamed(Uri oldUri, Uri newUri) {
        if (selected != null) {
            selected.clear();
        }
        if (reload != null) {
            reload.run();
        }
        if (update != null) {
            update.run();
        }
    }
}
