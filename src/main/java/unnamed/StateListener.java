package unnamed;

/**
 * Lifecycle callbacks; only onEnd and onCancel receive an sa event.
 */
public interface StateListener {
   void onStart();

   void onEnd(sa event);

   void onCancel(sa event);

   void onReset();
}
