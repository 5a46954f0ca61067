/*
 * Mutable record of parse progress with only public fields and no behaviour; the items list is
 * created once and never replaced.
 */
package unnamed;

import java.util.ArrayList;

public final class ParseState {
   public int[] offsets = null;
   public int size = 0;
   public int offset = 0;
   public final ArrayList items = new ArrayList<>();
   public VolumeInfo volumeInfo;
   public int flags;
   public int mode;
   public int left;
   public int top;
   public int right;
   public boolean finished;
}
