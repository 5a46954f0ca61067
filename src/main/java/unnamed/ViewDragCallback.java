package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom-sheet callback that hands on the sheet view for slides and state changes; onSheetLayout
 * is for the owner to call after laying the sheet out.
 */
public abstract class ViewDragCallback extends BottomSheetBehavior.BottomSheetCallback {
    @Override
    public void onStateChanged(View sheet, int state) {
        onSheetStateChanged(sheet, state);
    }

    @Override
    public void onSlide(View sheet, float offset) {
        onSheetSlide(sheet);
    }

    public abstract void onSheetLayout(View sheet);

    public abstract void onSheetSlide(View sheet);

    public abstract void onSheetStateChanged(View sheet, int state);
}
