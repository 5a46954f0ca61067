package unnamed;

import android.content.Intent;

import java.util.List;

/**
 * What a FolderLoader found: the FolderEntry candidates, the path label to show, the intent of the
 * "more" button (null: none) and the kind of request.
 */
public final class LoadResult {
    public final List items;
    public final String label;
    public final Intent intent;
    public final int kind;

    public LoadResult(List items, String label, Intent intent, int kind) {
        this.items = items;
        this.label = label;
        this.intent = intent;
        this.kind = kind;
    }
}
