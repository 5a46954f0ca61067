/*
 * LifecycleCallback whose show, pause and dismiss hooks all do nothing.
 */
package unnamed;

public final class NoOpCallback implements LifecycleCallback {
   @Override
   public final void onShow() {
   }

   @Override
   public final void onPause() {
   }

   @Override
   public final void onDismiss() {
   }
}
