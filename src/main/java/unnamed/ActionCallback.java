package unnamed;

/**
 * Callback that executes an action.
 */
public interface ActionCallback extends kotlin.Function {
  /**
   * Called to run the action; it takes no input and returns nothing.
   */
  void invoke();
}
