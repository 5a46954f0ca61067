/*
 * Serializable holder of one shared INSTANCE, with serialVersionUID fixed at 0 so that edits to
 * the class do not change its stream identifier.
 */
package unnamed;

import java.io.Serializable;

public final class SingletonSerializer implements Serializable {
   public static final SingletonSerializer INSTANCE = new SingletonSerializer();
   private static final long serialVersionUID = 0L;

   // Deserialization yields the shared instance
   private final Object readResolve() {
      return INSTANCE;
   }
}
