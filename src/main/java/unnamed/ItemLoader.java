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

    public ItemLoader(MainActivity obj, DocumentFile document, String str, String str2, int i) {
        this.kind = i;
        this.activity = obj;
        this.document = document;
        this.firstText = str;
        this.secondText = str2;
    }

    @Override
    public final LoadResult2 perform(OperationContext bundle) {
        // kind 0 uses IndexedAction(8) and any other value uses IndexedAction(7). Both branches pass
        // true and report back to the bundle through CountedClickListener(11).
        switch (this.kind) {
            case 0:
                String password = MainActivity.cachedPassword;
                return LoadResult2.wrap(DocumentUtils.openDocument(this.activity.getApplicationContext(), this.document, this.firstText, this.secondText, true, new IndexedAction(8), new CountedClickListener(11, bundle)));
            default:
                String password2 = MainActivity.cachedPassword;
                return LoadResult2.wrap(DocumentUtils.openDocument(this.activity.getApplicationContext(), this.document, this.firstText, this.secondText, true, new IndexedAction(7), new CountedClickListener(11, bundle)));
        }
    }
}
