/*
 * Bottom sheet callback that calls cancel on its target once the sheet reaches
 * BottomSheetBehavior.STATE_HIDDEN (value 5). Slide events are ignored.
 */
package unnamed;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class CancelOnIdleCallback extends BottomSheetBehavior.BottomSheetCallback {
   public final DragController cancelTarget;

   public CancelOnIdleCallback(DragController cancelTarget) {
      this.cancelTarget = cancelTarget;
   }

   @Override
   public final void onSlide(View view, float slideOffset) {
   }

   @Override
   public final void onStateChanged(View view, int state) {
      if (state == 5) {
         this.cancelTarget.cancel();
      }
   }
}
