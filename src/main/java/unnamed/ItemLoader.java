package unnamed;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

/**
 * Wraps one document-open request. kind only picks which IndexedAction is passed to openDocument;
 * all other arguments are the same for both branches.
 */
public final class ItemLoader implements SessionOperation {
    public final int kind;

    public final MainActivity activity;

    public final DocumentFile document;

    public final String firstText;

    public final String secondText;

    public ItemLoader(MainActivity activity, DocumentFile document, String rootPath, String query, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.document = document;
        this.firstText = rootPath;
        this.secondText = query;
    }

    @Override
    public final LoadResult2 perform(OperationContext bundle) {
        // kind 0 uses IndexedAction(8) and any other value uses IndexedAction(7). Both branches pass
        // true and report back to the bundle through CountedClickListener(11).
        switch (this.kind) {
            case 0:
                return LoadResult2.wrap(DocumentUtils.openDocument(this.activity.getApplicationContext(), this.document, this.firstText, this.secondText, true, new IndexedAction(8), new CountedClickListener(11, bundle)));
            default:
                return LoadResult2.wrap(DocumentUtils.openDocument(this.activity.getApplicationContext(), this.document, this.firstText, this.secondText, true, new IndexedAction(7), new CountedClickListener(11, bundle)));
        }
    }
}
