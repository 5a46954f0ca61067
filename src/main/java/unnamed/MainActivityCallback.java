/*
 * Receives a chosen path string for MainActivity. The string is stored as the activity's
 * archiveName, and then startCompression is called with the item list captured at construction.
 * Every kind value takes this same path.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

public final class MainActivityCallback implements PathCallback {
    public final int kind;
    public final MainActivity activity;
    public final ArrayList items;

    public MainActivityCallback(MainActivity activity, ArrayList items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onPathSelected(String picker) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        ArrayList items = this.items;
        switch (kind) {
            case 0: {
                // archiveName is set before startCompression is called with the captured items.
                mainActivity.archiveName = picker;
                mainActivity.startCompression(items);
                return;
            }
            case 1: {
                mainActivity.archiveName = picker;
                mainActivity.startCompression(items);
                return;
            }
            default: {
                mainActivity.archiveName = picker;
                mainActivity.startCompression(items);
                return;
            }
        }
    }
}
