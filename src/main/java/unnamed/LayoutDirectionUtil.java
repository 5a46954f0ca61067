/*
 * Returns the layout direction (LTR or RTL) of a Configuration.
 */
package unnamed;

import android.content.res.Configuration;

public abstract class LayoutDirectionUtil {
   public static int getLayoutDirection(Configuration configuration) {
      return configuration.getLayoutDirection();
   }
}
