/*
 * Handles a tap in the split-type choice list. The tapped position indexes typeValues, and the
 * dialog is dismissed before the type found there and the selected volume URIs go to the
 * activity's extractSplitArchive.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import com.evbevan.mixia.MainActivity;
import java.util.ArrayList;
import java.util.List;

/** The split-type list: extracts the chosen volumes as the type the user picked. */
public final class SplitTypeChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int[] typeValues;
    public final List<Uri> selectedUris;
    public final int kind;

    public SplitTypeChoiceListener(MainActivity activity, int[] typeValues, List<Uri> selectedUris, int kind) {
        this.activity = activity;
        this.typeValues = typeValues;
        this.selectedUris = selectedUris;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog button clicks arrive with negative which values, so only positions inside
        // typeValues lead to extraction.
        if (which < 0 || which >= this.typeValues.length) {
            return;
        }
        dialog.dismiss();
        // The URIs are passed as a new list, so extractSplitArchive does not share the list this
        // listener holds.
        this.activity.extractSplitArchive(new ArrayList<>(this.selectedUris), this.typeValues[which]);
    }
}
