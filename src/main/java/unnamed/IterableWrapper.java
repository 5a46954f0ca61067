/*
 * Kotlin Sequence over either a List or a ready-made Iterator, chosen by kind.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class IterableWrapper implements kotlin.sequences.Sequence {
   public final int kind;
   public final Object source;

   public IterableWrapper(int kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Iterator iterator() {
      // Kind 0 wraps a list, any other kind an existing iterator
      switch (this.kind) {
         case 0:
            return ((List)this.source).iterator();
         default:
            // The same stored iterator is returned on every call, so a second iteration resumes
            // where the first one stopped.
            return (Iterator)this.source;
      }
   }
}
