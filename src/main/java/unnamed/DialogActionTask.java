/*
 * Closes a dialog and starts follow-up work on a list of items in MainActivity, with mode choosing
 * the steps. Modes 0 and 1 dismiss the dialog without checking it, so they need a non-null dialog.
 * Mode 2 and higher accept a null dialog.
 */
package unnamed;

import android.net.Uri;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

public final class DialogActionTask implements Runnable {
    public final int mode;
    public final GeneralDialog dialog;
    public final MainActivity activity;
    public final ArrayList items;

    public DialogActionTask(int mode, GeneralDialog dialog, MainActivity activity, ArrayList items) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public final void run() {
        int index = this.mode;
        ArrayList arrayList = this.items;
        GeneralDialog dialog = this.dialog;
        MainActivity activity = this.activity;
        switch (index) {
            // Mode 0 records the file locations, then extracts the list as a split archive
            // starting at index 0.
            case 0:
                dialog.dismiss();
                activity.openFileLocations(arrayList);
                activity.extractSplitArchive(arrayList, 0);
                return;
            case 1:
                activity.getClass();
                dialog.dismiss();
                activity.openFileLocations(arrayList);
                // Only the first element is opened and it is cast to Uri, so an empty list throws
                // here.
                activity.openArchiveUri((Uri) arrayList.get(0));
                return;
            // Mode 2 extracts without calling openFileLocations; any higher mode does call it
            // first.
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.extractSplitArchive(arrayList, 0);
                return;
            default:
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.openFileLocations(arrayList);
                activity.extractSplitArchive(arrayList, 0);
                return;
        }
    }
}
