/*
 * Handles the preview's up button. It moves the shared one-element currentPath array and the
 * PreviewState session to the parent folder and clears the search text in both the session and the
 * input field. It then reruns the refresh handler so the listing shows the new folder.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import com.evbevan.mixia.MainActivity;

/** The preview's up button: goes to the parent folder of the archive and clears the search. */
public final class TargetClick implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] currentPath;
    public final PreviewState session;
    public final EditText searchInput;
    public final PreviewHandler refresh;

    public TargetClick(MainActivity activity, String[] currentPath, PreviewState session, EditText searchInput, PreviewHandler refresh) {
        this.activity = activity;
        this.currentPath = currentPath;
        this.session = session;
        this.searchInput = searchInput;
        this.refresh = refresh;
    }

    @Override
    public void onClick(View view) {
        goUp(this.currentPath, this.session, this.searchInput, this.refresh);
    }

    /** Goes up one folder; false at the archive's root. */
    public static boolean goUp(String[] currentPath, PreviewState session, EditText searchInput, PreviewHandler refresh) {
        // currentPath is a one-element holder shared with the caller, so writing index 0 lets
        // other code see the new folder.
        String path = currentPath[0];
        // A null or empty path means the archive root, so nothing changes and refresh is not run.
        if (path == null || path.isEmpty()) {
            return false;
        }
        String parent = MainActivity.parentPath(path);
        currentPath[0] = parent;
        session.currentPath = parent;
        session.searchText = "";
        searchInput.setText("");
        refresh.run();
        return true;
    }
}
