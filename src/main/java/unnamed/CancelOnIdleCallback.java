package unnamed;

import android.view.View;

public final class CancelOnIdleCallback extends ViewDragCallback {
   public final DragController cancelTarget;

   public CancelOnIdleCallback(DragController cancelTarget) {
      this.cancelTarget = cancelTarget;
   }

   @Override
   public final void onViewCaptured(View view) {
   }

   @Override
   public final void onStateChanged(View view, int state) {
      // Only state 5 cancels the target; every other state is ignored.
      if (state == 5) {
         this.cancelTarget.cancel();
      }
   }
}
