/*
 * Forwards each layout change of the stored view to its TabView host, but only while that view is
 * visible.
 */
package unnamed;

import android.view.View;

public final class LayoutVisibilityListener implements View.OnLayoutChangeListener {
   public final TabView host;
   public final View view;

   public LayoutVisibilityListener(TabView tabView, View view) {
      this.host = tabView;
      this.view = view;
   }

   @Override
   public final void onLayoutChange(
      View ignored,
      int left,
      int top,
      int right,
      int bottom,
      int prevLeft,
      int prevTop,
      int prevRight,
      int prevBottom
   ) {
      View v = this.view;
      // 0 is View.VISIBLE; the view passed to the callback is ignored in favour of the stored one.
      if (v.getVisibility() == 0) {
         this.host.onViewLaidOut(v);
      }
   }
}
