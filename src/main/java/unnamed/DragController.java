package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The app's bottom sheet dialog: Material's BottomSheetDialog, whose sheet can be dragged down to
 * close it.
 */
public class DragController extends BottomSheetDialog {
    public DragController(Context context) {
        super(context);
    }

    public DragController(Context context, int theme) {
        super(context, theme);
    }
}
