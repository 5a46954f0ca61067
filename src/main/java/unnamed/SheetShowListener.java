package unnamed;

import android.content.DialogInterface;

/** Once the open-target sheet shows, it is opened fully and held open while its targets load. */
public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final OpenTargetHelper helper;
    public final DragController sheet;

    public SheetShowListener(OpenTargetHelper helper, DragController sheet) {
        this.helper = helper;
        this.sheet = sheet;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        OpenTargetHelper.unlockBottomSheetDrag(this.sheet);
    }
}
