/*
 * Declares a final subclass of ViewWrapperBase with no members of its own.
 */
package unnamed;

public final class ViewWrapper extends ViewWrapperBase {}
