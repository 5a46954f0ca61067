/*
 * Four static methods, each of which loads one java.nio.file option constant into a local and
 * returns nothing, so a call only makes sure that enum class is initialized.
 */
package unnamed;

import java.nio.file.LinkOption;
import java.nio.file.StandardOpenOption;

public abstract class OpenOptions {
   public static void truncateExisting() {
      StandardOpenOption option = StandardOpenOption.TRUNCATE_EXISTING;
   }

   public static void append() {
      StandardOpenOption option = StandardOpenOption.APPEND;
   }

   public static void noFollowLinks() {
      LinkOption option = LinkOption.NOFOLLOW_LINKS;
   }

   public static void create() {
      StandardOpenOption option = StandardOpenOption.CREATE;
   }
}
