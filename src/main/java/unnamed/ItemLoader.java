package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Wraps one document-open request. kind only picks which ModeCallback is passed to openDocument;
 * all other arguments are the same for both branches.
 */
public final class ItemLoader implements FileAction {
    public final int kind;

    public final MainActivity activity;

    public final tr0 document;

    public final String firstText;

    public final String secondText;

    public ItemLoader(MainActivity obj, tr0 document, String str, String str2, int i) {
        this.kind = i;
        this.activity = obj;
        this.document = document;
        this.firstText = str;
        this.secondText = str2;
    }

    @Override
    public final LoadResult2 load(TaskBundle bundle) {
        // kind 0 uses ModeCallback(8) and any other value uses ModeCallback(7). Both branches pass
        // true and report back to the bundle through CallbackAdapter(11).
        switch (this.kind) {
            case 0:
                String password = MainActivity.cachedPassword;
                return LoadResult2.wrap(DocumentUtils.openDocument(this.activity.getApplicationContext(), this.document, this.firstText, this.secondText, true, new ModeCallback(8), new CallbackAdapter(11, bundle)));
            default:
                String password2 = MainActivity.cachedPassword;
                return LoadResult2.wrap(DocumentUtils.openDocument(this.activity.getApplicationContext(), this.document, this.firstText, this.secondText, true, new ModeCallback(7), new CallbackAdapter(11, bundle)));
        }
    }
}
