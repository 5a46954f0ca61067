package unnamed;

import android.widget.EditText;
import com.evbevan.mixia.MainActivity;

/**
 * The back key in the archive preview: inside a folder it goes up one folder (the dialog stays);
 * at the archive's root the dialog closes as usual.
 */
public final class PreviewDismiss implements EmptyBackHandler {
    public final MainActivity activity;
    public final String[] currentPath;
    public final PreviewState session;
    public final EditText searchInput;
    public final PreviewHandler refresh;

    public PreviewDismiss(MainActivity activity, String[] currentPath, PreviewState session, EditText searchInput, PreviewHandler refresh) {
        this.activity = activity;
        this.currentPath = currentPath;
        this.session = session;
        this.searchInput = searchInput;
        this.refresh = refresh;
    }

    @Override
    public boolean handleBack() {
        return TargetClick.goUp(this.currentPath, this.session, this.searchInput, this.refresh);
    }
}
